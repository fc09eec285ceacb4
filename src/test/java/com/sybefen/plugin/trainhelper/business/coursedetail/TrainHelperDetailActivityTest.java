/*
 * Robolectric tests drive the course detail screen and its document reader against the TestServer
 * rule. Each test opens TrainHelperDetailActivity through open(courseId) and waits with await or
 * awaitText for text the server fills in. It then acts through clicks, the page's JS bridge or
 * made-up touch events, and checks views, toasts and started intents. Reader tests build
 * TrainHelperDocViewActivity from the intent the detail screen started, then pass its result back
 * by hand. A later open() in the same test reads back what the server recorded earlier.
 */
package com.sybefen.plugin.trainhelper.business.coursedetail;

import static com.sybefen.plugin.trainhelper.TestServer.await;
import static com.sybefen.plugin.trainhelper.TestServer.awaitText;
import static com.sybefen.plugin.trainhelper.TestServer.clickText;
import static com.sybefen.plugin.trainhelper.TestServer.findWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.mibetra.fs.js.BaseJavascriptBridge;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;
import com.sybefen.plugin.trainhelper.docpreview.TrainHelperDocViewActivity;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The course detail screen against the server replacement: course, likes/favourites, video sync, document reader, next lesson and link. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperDetailActivityTest {
    /**
     * Server state changed by one visit is what a later visit in the same test reads, which the
     * favourite and video-progress tests depend on.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void openingCourseShowsItsCoursewareFromServer() throws Exception {
        // open() has already run setup, but the screen fills in only once the server answers, so
        // the test waits for the button text before checking the rest.
        Activity a = open(101).get();
        List<String> texts = awaitText(a, "开始学习");
        assertTrue(texts.contains("本课程完成标准：学习80%及以上"));
        assertTrue(texts.contains("尚未开始学习"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.download_icon).getVisibility());
        // The H5 part of the page is the course's own page.
        WebView web = findWebView(a.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("courseID=101"));
    }

    @Test
    public void likeAndFavouriteToggleOnServer() throws Exception {
        final Activity a = open(101).get();
        // awaitText returns once some view shows the text, so the same call serves for "0", then
        // "1" after the first click, and "0" again after the second.
        awaitText(a, "0"); // the like count from the server
        a.findViewById(R.id.thumbs_up_icon).performClick();
        awaitText(a, "1");
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.thumbs_up_icon).performClick();
        awaitText(a, "0");
        assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.store_icon).performClick();
        // The store icon's tag carries the favoured state, and the test polls it because the
        // server's reply arrives after the click returns.
        await("favoured", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.TRUE.equals(a.findViewById(R.id.store_icon).getTag());
            }
        });
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A new visit reads the favourite and the like from the server.
        final Activity again = open(101).get();
        await("favourite read", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.TRUE.equals(again.findViewById(R.id.store_icon).getTag());
            }
        });
        // The like was clicked twice and so is off, and a FALSE tag rather than null shows the
        // second visit applied the server's state.
        assertEquals(Boolean.FALSE, again.findViewById(R.id.thumbs_up_icon).getTag());
    }

    @Test
    public void videoProgressIsSyncedToServer() throws Exception {
        TestServer.wifi();
        // Every media source reports a duration of 30000 ms, so the player can start and gain a
        // position to report.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
        });
        ActivityController<TrainHelperDetailActivity> controller = open(101);
        final Activity a = controller.get();
        awaitText(a, "开始学习");
        a.findViewById(R.id.learn_left_btn).performClick();
        await("playing", new Callable<Boolean>() {
            public Boolean call() {
                return ((VideoRootFrame) a.findViewById(R.id.player)).getCurrentStatus() == 5;
            }
        });
        // Advancing the main looper clock by 10 seconds moves the player's position past zero
        // before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Pausing the activity is what reports the position; without it the next visit would still
        // show the start button.
        controller.pause();

        // The position reported on pause is what the next visit resumes from.
        List<String> texts = awaitText(open(101).get(), "继续学习");
        assertTrue(texts.contains("上次学到:\n课时1 欢迎视频"));
    }

    @Test
    public void documentCoursewareOpensReaderWithPageCount() throws Exception {
        final Activity a = open(102).get();
        awaitText(a, "开始学习");
        a.findViewById(R.id.learn_left_btn).performClick();
        await("reader started", new Callable<Boolean>() {
            public Boolean call() {
                // Peeking leaves the intent queued, so getNextStartedActivity below can still take
                // it.
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        Intent docIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(TrainHelperDocViewActivity.class.getName(), docIntent.getComponent().getClassName());

        // The reader is built from the exact intent the detail screen started, so it receives the
        // course and courseware extras the screen chose.
        Activity doc = Robolectric.buildActivity(TrainHelperDocViewActivity.class, docIntent).setup().get();
        List<String> texts = awaitText(doc, "1/2");
        assertTrue(texts.contains("考勤制度文件"));
        assertTrue(texts.contains("还剩1页"));

        // Back from the reader: the detail screen shows the courseware as being learnt.
        doc.onBackPressed();
        // Robolectric does not route results between separately built activities, so the reader's
        // result code and data are passed to the detail screen here.
        shadowOf(a).receiveResult(docIntent, shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
        awaitText(a, "上次学到:\n课时1 考勤制度文件");
    }

    @Test
    public void nextLessonAfterDocumentOpensLinkAndSyncsIt() throws Exception {
        final Activity a = open(101).get();
        awaitText(a, "开始学习");
        // The page picks courseware 1002 (document) from its list, once the web view finished loading.
        WebView web = findWebView(a.getWindow().getDecorView());
        // The bridge call below runs only after this simulated page finish.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ((BaseJavascriptBridge) shadowOf(web).getJavascriptInterface("FSJsBridge"))
                .invoke("function.trainAssistant.changeCourseware", "{\"courseware\":{\"id\":1002}}", 1);
        // The completion standard changing to 3% confirms the switch to courseware 1002 took
        // effect before learning starts.
        awaitText(a, "本课程完成标准：学习3%及以上");
        a.findViewById(R.id.learn_left_btn).performClick();
        await("reader started", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        // Read to the last page (the standard), then back: "下一课时" opens link 1003 in the host's JS-API page.
        Intent docIntent = shadowOf(a).getNextStartedActivity();
        Activity doc = Robolectric.buildActivity(TrainHelperDocViewActivity.class, docIntent).setup().get();
        awaitText(doc, "1/3");
        ((ViewPager) doc.findViewById(R.id.vp_doc_imgs)).setCurrentItem(2);
        doc.onBackPressed();
        shadowOf(a).receiveResult(docIntent, shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
        awaitText(a, "上次已学完:\n课时2 公司手册");
        clickText(a, "下一课时");
        await("link opened", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(HostInterfaceManager.ACTION_JSAPI, link.getAction());
        // The link is the service's base URL from WebApiUtils plus the link's path.
        assertEquals(WebApiUtils.requestUrl + "fsh5/link/about", link.getStringExtra("url"));
        // The server recorded the visit: the courseware it sends back is learnt, the course's last one.
        List<String> texts = awaitText(a, "上次已学完:\n课时3 公司官网");
        assertTrue(texts.contains("本课程完成标准：外链网页学过一次即算完成"));
        // Courseware 1003 is the course's last, so there is no next-lesson button.
        assertFalse(texts.contains("下一课时"));
    }

    /** A page zoomed by two fingers and dragged against its left edge stays zoomed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zoomedPageStaysZoomedAtItsEdge() throws Exception {
        // The reader is opened directly, with the extras the detail screen would pass for course
        // 101 and courseware 1002.
        Intent intent = new Intent().putExtra("trainhelper_doc_npath", "N_handbook.pdf").putExtra("courseId", "101")
                .putExtra("courseWareId", "1002").putExtra("trainhelper_doc_coursename", "Handbook");
        Activity doc = Robolectric.buildActivity(TrainHelperDocViewActivity.class, intent).setup().get();
        awaitText(doc, "1/3");
        final View page = ((ViewPager) doc.findViewById(R.id.vp_doc_imgs)).getChildAt(0);
        await("page shown", new Callable<Boolean>() {
            public Boolean call() {
                // The check passes once the centre pixel is no longer fully transparent, meaning
                // the page image has been drawn.
                return Color.alpha(render(page).getPixel(page.getWidth() / 2, page.getHeight() / 2)) != 0;
            }
        });
        // The unzoomed picture is kept for the final comparison.
        Bitmap fit = render(page);
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;
        touch(page, MotionEvent.ACTION_DOWN, x - 20, y);
        // Pointer index 1 goes in the action's index bits; the two fingers start 40 px apart, and
        // the move below spreads them to 80 px.
        touch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        touch(page, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
        render(page); // the view applies each step when it draws, as it would on the next frame
        // Lifting the second finger leaves pointer 0 alone, so the following moves form a
        // one-finger drag.
        touch(page, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 40, y, x + 40, y);
        touch(page, MotionEvent.ACTION_MOVE, x - 40, y);
        render(page);
        touch(page, MotionEvent.ACTION_MOVE, x + page.getWidth(), y); // past the left edge
        // A picture that still differs from the unzoomed one shows the zoom survived the drag.
        assertFalse(render(page).sameAs(fit));
    }

    private static Bitmap render(View view) {
        // ARGB_8888 keeps an alpha channel for the transparency check, and the test's NATIVE
        // graphics mode lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** One touch event with a pointer at each (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        // An odd trailing coordinate is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so the pointer named in the action's index bits is
            // the second pair of coordinates.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event goes straight to the view's onTouchEvent, so the enclosing ViewPager never
        // sees it or takes over the drag; times, meta state and flags are zero, and precision is
        // 1.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * setup brings the activity to the resumed state before the controller is returned, so tests
     * can read views at once.
     */
    private static ActivityController<TrainHelperDetailActivity> open(int courseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainHelperDetailActivity.class);
        // The course id goes in as an int extra here, while the reader test passes its ids as
        // strings.
        intent.putExtra("courseId", courseId);
        return Robolectric.buildActivity(TrainHelperDetailActivity.class, intent).setup();
    }
}
