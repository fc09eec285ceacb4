/*
 * Loads the offline-cached coursewares for one source type and splits them into a downloading map
 * and a finished list, then reports counts and storage figures to the attached presenter.
 * parseIntent sets the source type, ea, train type and params that later calls filter by.
 * loadDiskInfo and reloadDownloadingVideos read disk on background pools and call back from those
 * threads. moveCompletedVideos moves fully downloaded items into the finished list and hands each
 * to deleteVideo, which drops its task and saves its JSON again. updateStorageInfo does nothing
 * until attachPresenter has run; when space is short it pauses tasks and clears the finished cache
 * before reporting sizes.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.DownloadInfoSimple;
import com.sybefen.plugin.trainhelper.business.offlinecache.OfflineCacheDownloadManager;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract.CacheDownloadState;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract.IDiskInfoHandleCallBack;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract.IOfflinePresenter;
import com.sybefen.plugin.trainhelper.threadmanager.DiskIOThreadPool;
import com.sybefen.plugin.trainhelper.utils.TrainHelperFileUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;
import com.lidroid.xutils.util.DeviceInfoUtils;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class OfflineCacheBaseModel implements OfflineCacheBaseContract.IOfflineModel {
    protected IOfflinePresenter presenter;
    /**
     * Downloading coursewares grouped by key; the lookups here use a URL's file name with ".json"
     * appended as that key. Only the two loaders assign it, each replacing the whole map from a
     * disk thread, so it is null until one of them has run.
     */
    protected HashMap<String, ArrayList<CoursewareVo>> downloadingVideos;
    /**
     * Finished coursewares of this source type. loadDiskInfo replaces it, and moveCompletedVideos
     * appends to it, creating it if it is still null.
     */
    public ArrayList<CoursewareVo> finishedVideos;
    /**
     * A single state object whose counts and sizes are overwritten in place by the loaders and
     * updateStorageInfo. It is handed by reference to callbacks and to the presenter.
     */
    protected OfflineCacheBaseContract.CacheDownloadState downloadState = new CacheDownloadState();
    /**
     * Bound to the looper of the thread that builds the model, so runnables posted by
     * HandlerPostTask run on that thread.
     */
    protected Handler handler = new Handler();
    /**
     * Filters which tasks and cached coursewares this model touches; it stays 0 unless the intent
     * supplies it.
     */
    public int sourceType = 0;
    protected String ea = "";
    protected int trainType = 0;
    protected String extendParams = "";

    @Override
    public void attachPresenter(IOfflinePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object getItem() {
        return null;
    }

    @Override
    public void parseIntent(Intent intent) {
        // With a null intent, all four fields keep their defaults.
        if (intent != null) {
            sourceType = intent.getIntExtra("trainHelperSourceType", 0);
            // getStringExtra returns null for a missing key, so ea and extendParams may become
            // null here although they start as empty strings.
            ea = intent.getStringExtra("ea");
            trainType = intent.getIntExtra("trainType", 0);
            extendParams = intent.getStringExtra("extendParamsMap");
        }

    }

    @Override
    public String getEa() {
        return ea;
    }

    @Override

    public int getTrainType() {
        return trainType;
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public void selectItemAt(int i) {

    }

    @Override
    public void deleteCheckedItems(IDiskInfoHandleCallBack callBack) {

    }

    @Override
    public void deleteDownloadingItems(IDiskInfoHandleCallBack callBack) {

    }

    /**
     * Removes the cached coursewares of every finished task of this source type, then clears all
     * tasks and the courseware cache in the app cache dir. A task is matched by looking up its URL
     * file name plus ".json", then comparing its task key with each courseware's cache key. The
     * callback gets the task count from whichever step handles the last index: inline if that task
     * has no match, otherwise on the pool after its removal. With no finished tasks it reports 0
     * and returns before clearing anything.
     */
    private void deleteFinishedCache(final IDiskInfoHandleCallBack callBack) {
        // Without a presenter context there is no cache dir to read, so the callback fails and
        // nothing is cleared.
        if (presenter == null || presenter.getContext() == null) {
            if (callBack != null) {
                callBack.onInfoFailed("context is null");
            }
            return;
        }
        final File cacheDir = presenter.getContext().getCacheDir();
        final HashMap<String, ArrayList<CoursewareVo>> finishedCourses = VideoCacheUtils.loadAllCourseware(cacheDir);

        final List<DownloadInfo> manageList = OfflineCacheDownloadManager.getInstance().getTasks(true, sourceType);
        final int count = manageList.size();
        if (count == 0) {
            if (callBack != null) {
                callBack.onInfoLoaded(0);
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            final DownloadInfo downloadInfo = manageList.get(i);
            CoursewareVo targetC = null;
            ArrayList<CoursewareVo> list = finishedCourses.get(TrainHelperUtil.getFileNameFromUrl(downloadInfo.getUrl()) + ".json");
            if (list != null) {
                for (final CoursewareVo courseware : list) {
                    if (downloadInfo.getTaskKey().equals(TrainHelperUtil.buildCacheKey(courseware))) {
                        targetC = courseware;
                        break;
                    }
                }
            }
            if (targetC == null) {
                // no matching courseware: only report completion for the last task
                if (i == count - 1) {
                    if (callBack != null) {
                        callBack.onInfoLoaded(count);
                    }
                }
                continue;
            }
            // These final copies let the anonymous Runnable capture this iteration's index and
            // courseware.
            final int idx = i;
            final CoursewareVo courseware = targetC;
            DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    VideoCacheUtils.removeCachedCourseware(courseware);
                    if (idx == count - 1) {
                        if (callBack != null) {
                            callBack.onInfoLoaded(count);
                        }
                    }
                }
            });
        }
        // This runs on the calling thread right after the removals are queued, so it does not wait
        // for them; the directory wipe goes onto the same fixed pool.
        OfflineCacheDownloadManager.clearAllTasks();
        DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                VideoCacheUtils.clearCoursewareCache(cacheDir);
            }
        });
    }

    @Override
    public void reload() {
        // Only the storage figures are recomputed; the course lists are refreshed by loadDiskInfo.
        updateStorageInfo();
    }


    @Override
    public void setAllChecked(boolean want) {

    }


    @Override
    public void loadDiskInfo(final Context context, final
    IDiskInfoHandleCallBack callBack) {

        // The context is used only here, on the caller's thread. The callback later fires on a
        // pool thread, so a receiver that touches views has to switch threads itself.
        final File cacheDir = context.getCacheDir();
        DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                downloadingVideos = VideoCacheUtils.loadCoursewareMap(cacheDir, sourceType);
                finishedVideos = VideoCacheUtils.listCoursewareBySourceType(sourceType);

                // Must run before the counts below, so videos whose download already reached full
                // length are counted as finished, not as downloading.
                moveCompletedVideos();

                // downloadingCount is the number of file groups in the map, not the number of
                // coursewares.
                downloadState.downloadingCount = downloadingVideos != null ? downloadingVideos.size() : 0;
                downloadState.finishedCount = finishedVideos != null ? finishedVideos.size() : 0;
                if (callBack != null) {
                    callBack.onInfoLoaded(downloadState);
                }
            }
        });
    }

    /**
     * Refreshes only the downloading map and its count, leaving finishedVideos and finishedCount
     * untouched. It skips moveCompletedVideos, so completed items stay in the map until the next
     * loadDiskInfo. The single-thread pool makes repeated reloads run one after another.
     */
    public void reloadDownloadingVideos(final Context context, final IDiskInfoHandleCallBack callBack) {
        final File cacheDir = context.getCacheDir();
        DiskIOThreadPool.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FCLog.d("cachedbg---- thread: " + Thread.currentThread().getId() + " ----", "begin readDownloadingFilesNew --> mDownloadingVideos.size = " + (downloadingVideos != null ? downloadingVideos.size() : 0));
                downloadingVideos = VideoCacheUtils.loadCoursewareMap(cacheDir, sourceType);
                FCLog.d("cachedbg---- thread: " + Thread.currentThread().getId() + " ----", "end readDownloadingFilesNew --> mDownloadingVideos.size = " + (downloadingVideos != null ? downloadingVideos.size() : 0));
                downloadState.downloadingCount = downloadingVideos != null ? downloadingVideos.size() : 0;
                if (callBack != null) {
                    callBack.onInfoLoaded(downloadState);
                }
            }
        });

    }

    /**
     * An item is complete when the download manager's info for its cache key has a positive
     * downloaded length equal to the total: 5000 of 5000 bytes moves, while 4999 of 5000 and 0 of
     * 0 stay. Matches are collected first and removed in a second loop, because removing from a
     * list while iterating it throws ConcurrentModificationException. Being synchronized keeps
     * overlapping loadDiskInfo runs from interleaving their moves. Any exception ends the pass and
     * keeps whatever moves were already made.
     */
    protected synchronized void moveCompletedVideos() {
        if (downloadingVideos == null || downloadingVideos.size() <= 0) {
            return;
        }
        try {
            ArrayList<CoursewareVo> needRemove = new ArrayList<>();
            Iterator iterator = downloadingVideos.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                ArrayList<CoursewareVo> list = downloadingVideos.get(key);
                if (list != null && list.size() > 0) {
                    for (CoursewareVo courseware : list) {
                        DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(TrainHelperUtil.buildCacheKey(courseware));
                        if (downloadInfo != null && downloadInfo.getDownloadLength() > 0 && (downloadInfo.getDownloadLength() == downloadInfo.getTotalLength())) {
                            // The group key is stored on the courseware so the second loop can
                            // find the list to remove it from.
                            courseware.key = key;
                            needRemove.add(courseware);
                        }
                    }
                }
            }
            if (needRemove.size() > 0) {
                for (CoursewareVo courseware : needRemove) {
                    if (downloadingVideos.get(courseware.key) != null) {
                        downloadingVideos.get(courseware.key).remove(courseware);
                    }
                    if (finishedVideos == null) {
                        finishedVideos = new ArrayList<>();
                    }
                    finishedVideos.add(courseware);
                    // The info is fetched again by cache key and matched against the JSON in the
                    // target folder. An item absent there is still moved in memory but is not
                    // passed to deleteVideo.
                    DownloadInfo item = DownloadManager.getInstance().getDownloadInfo(TrainHelperUtil.buildCacheKey(courseware));
                    DownloadInfoSimple downloadInfoSimple = buildSimpleFromDisk(item);
                    if (downloadInfoSimple != null) {//这些都是已经完成的，删除down，删除下载表
                        deleteVideo(downloadInfoSimple, null);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True for a null simple info, or for one whose courseware has a different source type. A
     * simple info with no courseware counts as a match.
     */
    protected boolean isMismatchedSource(DownloadInfoSimple downloadInfoSimple) {
        return downloadInfoSimple == null || (downloadInfoSimple.courseware != null && downloadInfoSimple.courseware.sourceType != sourceType);
    }

    /**
     * Expects a non-null downloadInfoSimple. With a courseware, it calls syncCourse with -1 as the
     * first argument plus the courseware's fields. Then, on the fixed pool, it removes the task by
     * key, deletes the JSON from the target folder when one is set, saves the courseware to the
     * path built from its URL and id, and calls back with null. Without a courseware it only fails
     * the callback.
     */
    public void deleteVideo(final DownloadInfoSimple downloadInfoSimple, final IDiskInfoHandleCallBack callBack) {

        if (downloadInfoSimple.courseware != null) {
            TrainHelperWebApiUtil.syncCourse(-1, downloadInfoSimple.courseware.courseId,
                    downloadInfoSimple.courseware.id,
                    downloadInfoSimple.courseware.length,
                    downloadInfoSimple.courseware.sourceType,
                    downloadInfoSimple.courseware.EA, downloadInfoSimple.courseware.trainType, downloadInfoSimple.courseware.extendParamsMap, null);
            DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    OfflineCacheDownloadManager.removeTaskByKey(downloadInfoSimple.taskKey);
                    if (OfflineCacheDownloadManager.getInstance().getTargetFolder() != null) {
                        File targetDir = OfflineCacheDownloadManager.getInstance().getTargetFolder();
                        FCLog.d("cachedbg---- thread: " + Thread.currentThread().getId() + " ----", "try delete downloading file: " + downloadInfoSimple.url);
                        boolean result = VideoCacheUtils.deleteCachedJson(targetDir,
                                downloadInfoSimple.url, downloadInfoSimple.courseware.id);
                        FCLog.d("cachedbg---- thread: " + Thread.currentThread().getId() + " ----", "delete result: " + result);
                    }
                    // Runs whether or not a target folder was found for the delete above.
                    VideoCacheUtils.saveCoursewareToPath(VideoCacheUtils.getCacheDirPath(downloadInfoSimple.url,
                            downloadInfoSimple.courseware.id), downloadInfoSimple.url, downloadInfoSimple.courseware);
                    if (callBack != null) {
                        callBack.onInfoLoaded(null);
                    }
                }
            });

        } else {
            if (callBack != null) {
                callBack.onInfoFailed("downloadInfoSimple.cV is null!");
            }
        }
    }

    @Override
    public void onTaskFinish(DownloadInfo info) {


    }

    @Override
    public void onTaskProgress(DownloadInfo info) {

    }

    /**
     * Does nothing without a presenter. When free external storage is at or below the fixed
     * threshold while downloads are active, it warns, pauses every task and clears the finished
     * cache. After that check it always measures the train-helper folder and sends the text, state
     * and free size to the presenter.
     */
    public void updateStorageInfo() {

        //storage short, clear some cache
        if (presenter != null) {
            long freeSize = DeviceInfoUtils.getAvailableExternalStorageSize();
            if (freeSize <= 209715200L && OfflineCacheDownloadManager.hasActiveDownloads()) {
                // onStorageShort comes first so the view can show its shortage dialog before tasks
                // pause.
                presenter.onStorageShort();
                OfflineCacheDownloadManager.pauseAllTasks();
                deleteFinishedCache(new IDiskInfoHandleCallBack() {
                    @Override
                    public void onInfoLoaded(Object object) {
                        if (presenter != null) {
                            presenter.refreshEditState();
                        }
                    }

                    @Override
                    public void onInfoFailed(String errorMsg) {
                        if (presenter != null) {
                            presenter.refreshEditState();
                        }
                    }
                });
            }
            String targetDir = TrainHelperUtil.getTrainHelperNewDir();
            // Measured on the calling thread and stored before buildStorageText runs, because that
            // method reads the size from downloadState.
            downloadState.downloadedSize = TrainHelperFileUtil.getFolderSize(targetDir);
            String text = buildStorageText(true, freeSize);
            if (presenter != null) {
                // This local list shadows the downloadingVideos field, which is left unchanged.
                List<DownloadInfo> downloadingVideos = OfflineCacheDownloadManager.getInstance().getTasks(false, sourceType);
                // The count of unfinished tasks for this source type.
                downloadState.taskCount = downloadingVideos != null ? downloadingVideos.size() : 0;
                presenter.updateStorageSize(text, downloadState, freeSize);
            }
        }
    }

    /**
     * Sizes are formatted by DeviceInfoUtils. With hasDeleteAll the text gives the cached size and
     * then the free size; otherwise it gives only the free size. The one caller here passes true.
     */
    private String buildStorageText(boolean hasDeleteAll, long freeSize) {
        String downloadedSize = DeviceInfoUtils.formatFileSize(downloadState.downloadedSize, false);
        String avaliableSize = DeviceInfoUtils.formatFileSize(freeSize, false);
        if (hasDeleteAll) {
            return "已缓存" + downloadedSize + ", " + "剩余" + avaliableSize + "可用";
        } else {
            return "剩余" + avaliableSize + "可用";
        }
    }

    /**
     * Reads every JSON in the download manager's target folder on each call and looks up the URL
     * file name plus ".json", falling back to the trimToMp4Url form when that is absent. It keeps
     * the courseware whose cache key equals the task key, sets that courseware's size to the
     * task's total length, and stores whichever file name form found the list. Returns null for a
     * null task, an empty file name or no match.
     */
    protected DownloadInfoSimple buildSimpleFromDisk(DownloadInfo downloadInfo) {
        HashMap<String, ArrayList<CoursewareVo>> finishedCourses = VideoCacheUtils.loadAllCourseware(OfflineCacheDownloadManager.getInstance().getTargetFolder());
        DownloadInfoSimple downloadInfoSimple = null;
        if (downloadInfo != null && finishedCourses != null) {
            String key = downloadInfo.getTaskKey();
            String url = downloadInfo.getUrl();
            String fileName = TrainHelperUtil.getFileNameFromUrl(url);
            CoursewareVo targetC = null;
            if (!TextUtils.isEmpty(fileName)) {
                ArrayList<CoursewareVo> list = finishedCourses.get(fileName + ".json");
                if (list == null) {
                    fileName = TrainHelperUtil.trimToMp4Url(fileName);
                    if (!TextUtils.isEmpty(fileName)) {
                        list = finishedCourses.get(fileName + ".json");
                    }
                }
                if (list != null) {
                    // the last matching entry wins
                    for (CoursewareVo courseware : list) {
                        if (key.equals(TrainHelperUtil.buildCacheKey(courseware))) {
                            targetC = courseware;
                        }
                    }
                }
                if (targetC != null) {
                    targetC.size = downloadInfo.getTotalLength();
                    downloadInfoSimple = new DownloadInfoSimple(key, fileName, targetC);
                }
            }
        }
        return downloadInfoSimple;
    }

    /**
     * Uses the same matching as buildSimpleFromDisk, but against the in-memory downloadingVideos
     * map, so it returns null until a loader has filled that map. Setting size changes the
     * courseware object held in the map.
     */
    protected DownloadInfoSimple buildSimpleFromMemory(DownloadInfo finishedInfo) {
        DownloadInfoSimple downloadInfoSimple = null;
        if (finishedInfo != null && downloadingVideos != null) {
            String key = finishedInfo.getTaskKey();
            String url = finishedInfo.getUrl();
            String fileName = TrainHelperUtil.getFileNameFromUrl(url);
            CoursewareVo targetC = null;
            if (!TextUtils.isEmpty(fileName)) {
                ArrayList<CoursewareVo> list = downloadingVideos.get(fileName + ".json");
                if (list == null) {
                    fileName = TrainHelperUtil.trimToMp4Url(fileName);
                    if (!TextUtils.isEmpty(fileName)) {
                        list = downloadingVideos.get(fileName + ".json");
                    }
                }
                if (list != null) {
                    // the last matching entry wins
                    for (CoursewareVo courseware : list) {
                        if (key.equals(TrainHelperUtil.buildCacheKey(courseware))) {
                            targetC = courseware;
                        }
                    }
                }
                if (targetC != null) {
                    targetC.size = finishedInfo.getTotalLength();
                    downloadInfoSimple = new DownloadInfoSimple(key, fileName, targetC);
                }
            }
        }
        return downloadInfoSimple;
    }

    /**
     * Lets a Timer thread hand work to the model's handler thread; runnable and model must both be
     * set before the task fires.
     */
    static class HandlerPostTask extends TimerTask {
        Runnable runnable;
        OfflineCacheBaseModel model;

        @Override
        public void run() {
            model.handler.post(runnable);
        }
    }
}
