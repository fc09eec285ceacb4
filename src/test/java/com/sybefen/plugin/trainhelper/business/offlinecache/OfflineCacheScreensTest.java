/*
 * Exercises the offline cache screens against the test server's video file. The course cache
 * picker downloads a courseware's video. The offline list and the course folder show, play and
 * delete finished videos in edit mode. The caching screen toggles a download between waiting and
 * paused, and its start-all button runs it to the end. Videos are stored per courseware id under
 * the path from `VideoCacheUtils.getCacheDirPath`, with an `intro.mp4.json` file beside a finished
 * download. Download state lives in the shared `DownloadManager` singleton.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache;

import static com.sybefen.plugin.trainhelper.TestServer.await;
import static com.sybefen.plugin.trainhelper.TestServer.clickText;
import static com.sybefen.plugin.trainhelper.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;
import com.sybefen.plugin.trainhelper.beans.CourseDetail;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.cachecourse.TrainHelperCacheCourseActivity;
import com.sybefen.plugin.trainhelper.business.offlinecache.caching.TrainHelperCachingActivity;
import com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache.TrainHelperOfflineCacheActivity;
import com.sybefen.plugin.trainhelper.business.offlinecache.offlinecachefolder.TrainHelperOfflineCacheFolderActivity;
import com.sybefen.plugin.trainhelper.utils.NetUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;
import com.sybefen.plugin.trainhelper.videoplayer.TrainhelperPlayerActivity;
import com.lzy.okserver.download.DownloadManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Offline cache: the course cache picker lists a course's videos and downloads one; the offline list and a
 * course folder show a finished video, play it and delete it in edit mode; the caching screen pauses and resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheScreensTest {
    /**
     * The size of the file the server serves; `File.length` gives 0 if it is missing, so `setUp`
     * guards against that.
     */
    private static final long VIDEO_BYTES = new File("stubs/com/sybefen/fshttp/server/files/intro.mp4").length();
    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() {
        assertTrue(VIDEO_BYTES > 0);
        // Downloads here expect network type 1, which `wifi()` must produce before any screen
        // starts.
        TestServer.wifi();
        assertEquals(1, NetUtils.getApnType());
    }

    @Test
    public void cachePickerListsCoursewaresAndDownloadsOne() throws Exception {
        CourseDetail course = new CourseDetail();
        course.id = 201;
        course.name = "电话销售入门";
        // Source type 0, empty `ea` and train type 0 are the extras the picker reads along with
        // the course.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainHelperCacheCourseActivity.class)
                .putExtra("trainHelperSourceType", 0).putExtra("ea", "").putExtra("trainType", 0)
                .putExtra("video_cache_course", course);
        Activity activity = Robolectric.buildActivity(TrainHelperCacheCourseActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_content);
        await("video courseware listed", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1 && texts(list).contains("1. 开场白");
            }
        });

        list.getChildAt(0).findViewById(R.id.iv_download_icon).performClick();
        // The cache path depends on the file name and the courseware id, 1006 for the video listed
        // under course 201.
        final File video = new File(VideoCacheUtils.getCacheDirPath("intro.mp4", 1006), "intro.mp4");
        final File finishedJson = new File(video.getParentFile(), "intro.mp4.json");
        // Finished means full length, the `.json` file written beside the video, and the icon
        // switched to the finished drawable.
        await("download finished and shown", new Callable<Boolean>() {
            public Boolean call() {
                ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.iv_download_icon);
                return video.length() == VIDEO_BYTES && finishedJson.isFile() && icon.getDrawable() != null
                        && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.trainhelper_download_complete;
            }
        });
    }

    @Test
    public void offlineListShowsFinishedVideoAndDeletesIt() throws Exception {
        // Downloaded with no screen open, so the offline list must find it from the stored state.
        download(courseware(1009, 301, "功能演示", "产品功能概览"));

        final Activity activity = Robolectric.buildActivity(TrainHelperOfflineCacheActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.cacheListView);
        final File video = new File(VideoCacheUtils.getCacheDirPath("intro.mp4", 1009), "intro.mp4");
        await("finished video listed", new Callable<Boolean>() {
            public Boolean call() {
                return texts(list).contains("功能演示") && new File(video.getParentFile(), "intro.mp4.json").isFile();
            }
        });

        assertEquals(VIDEO_BYTES, video.length());
        clickText(activity, "编辑");
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting one row makes the delete button read 删除(1), which `deleteSelected` checks.
        list.performItemClick(list.getChildAt(1), 1, 1);
        deleteSelected(activity, 1);
        await("deleted", new Callable<Boolean>() {
            public Boolean call() {
                // The empty-state text only appears once no cached item is left.
                return !video.exists() && texts(activity.getWindow().getDecorView()).contains("暂无缓存内容");
            }
        });
        assertFalse(texts(list).contains("功能演示"));
    }

    @Test
    public void folderPlaysAndDeletesVideo() throws Exception {
        CoursewareVo cw = courseware(1001, 101, "欢迎视频", "公司介绍");
        download(cw);
        ArrayList<CoursewareVo> coursewares = new ArrayList<>();
        coursewares.add(cw);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainHelperOfflineCacheFolderActivity.class)
                .putExtra("data_courseware_list", coursewares);
        final Activity activity = Robolectric.buildActivity(TrainHelperOfflineCacheFolderActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.cacheListView);
        await("video listed", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1 && texts(list).contains("欢迎视频");
            }
        });
        // The folder's title shows the course name from the passed courseware.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("公司介绍"));

        final File video = new File(VideoCacheUtils.getCacheDirPath("intro.mp4", 1001), "intro.mp4");
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainhelperPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Playback uses the local file's path, not the server URL.
        assertEquals(video.getPath(), player.getStringExtra("player_url_key"));
        assertEquals(VIDEO_BYTES, video.length());

        clickText(activity, "编辑");
        shadowOf(Looper.getMainLooper()).idle();
        // In edit mode the same click selects the row instead of starting the player.
        list.performItemClick(list.getChildAt(0), 0, 0);
        deleteSelected(activity, 1);
        await("deleted", new Callable<Boolean>() {
            public Boolean call() {
                return !video.exists() && !texts(list).contains("欢迎视频");
            }
        });
    }

    @Test
    public void cachingScreenPausesAndResumes() throws Exception {
        final CoursewareVo cw = courseware(1011, 901, "公开课视频", "时间管理公开课");
        // The key under which the manager keeps this courseware's download.
        final String key = TrainHelperUtil.buildCacheKey(cw);
        final DownloadManager manager = DownloadManager.getInstance();
        // Holding the manager's lock keeps a started task waiting, so it can be paused before it runs.
        synchronized (manager) {
            OfflineCacheDownloadManager.getInstance().startDownload(cw, RuntimeEnvironment.getApplication());
            OfflineCacheDownloadManager.pauseTask(cw);
        }
        Activity activity = Robolectric.buildActivity(TrainHelperCachingActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.cacheListView);
        await("paused download listed", new Callable<Boolean>() {
            public Boolean call() {
                List<String> t = texts(list);
                return t.contains("公开课视频") && t.contains("已暂停");
            }
        });

        synchronized (manager) {
            // A click on a paused row sets it to waiting; the lock is still held, so it cannot
            // move on to running.
            list.performItemClick(list.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DownloadManager.WAITING, manager.getDownloadInfo(key).getState());
            // A second click on the waiting row pauses it again.
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertEquals(DownloadManager.PAUSE, manager.getDownloadInfo(key).getState());
        }
        await("shown paused", new Callable<Boolean>() {
            public Boolean call() {
                return texts(list).contains("已暂停");
            }
        });

        // Start-all resumes every paused download; a finished one leaves the caching list.
        activity.findViewById(R.id.tv_cache_start_all).performClick();
        final File video = new File(VideoCacheUtils.getCacheDirPath("intro.mp4", 1011), "intro.mp4");
        await("resumed to the end and gone from the list", new Callable<Boolean>() {
            public Boolean call() {
                return video.length() == VIDEO_BYTES && !texts(list).contains("公开课视频");
            }
        });
    }

    /** Downloads the courseware's video through the plug-in's download manager, with no screen listening. */
    private static void download(final CoursewareVo cw) throws Exception {
        // The download manager is shared, so the state is read by the courseware's cache key until
        // it reports `FINISH`.
        OfflineCacheDownloadManager.getInstance().startDownload(cw, RuntimeEnvironment.getApplication());
        await("downloaded", new Callable<Boolean>() {
            public Boolean call() {
                return DownloadManager.getInstance().getDownloadInfo(TrainHelperUtil.buildCacheKey(cw)).getState() == DownloadManager.FINISH;
            }
        });
    }

    /** In edit mode with the given number of rows selected: delete, and confirm the dialog. */
    private static void deleteSelected(Activity activity, int count) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView delete = (TextView) activity.findViewById(R.id.tv_cache_delete);
        // The button's text carries the selection count, so a wrong count fails before anything is
        // deleted.
        assertEquals("删除(" + count + ")", delete.getText().toString());
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_mydialog_enter).performClick();
    }

    private static CoursewareVo courseware(int id, int courseId, String name, String courseName) {
        CoursewareVo cw = new CoursewareVo();
        cw.id = id;
        cw.courseId = courseId;
        // The resource id is set to the courseware id.
        cw.resourceId = id;
        cw.name = name;
        cw.courseName = courseName;
        // The video URL comes from the `trainhelper.server` system property.
        cw.ldURL = System.getProperty("trainhelper.server") + "media/intro.mp4";
        cw.length = 30;
        // The size given equals the served file's length.
        cw.size = VIDEO_BYTES;
        cw.buddyCount = 1;
        cw.sourceType = 0;
        return cw;
    }
}
