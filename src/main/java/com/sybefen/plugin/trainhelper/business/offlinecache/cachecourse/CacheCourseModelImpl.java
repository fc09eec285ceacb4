/*
 * Keeps the courseware list of one course for offline caching. parseIntent reads the course, and
 * loadCourseList fetches its coursewares, stamps them with the inherited source fields and
 * computes each item's cache state. checkCacheState runs on the DiskIOThreadPool: it compares
 * downloadingVideos records with DownloadManager tasks, falls back to files on disk, and reports
 * an Integer state through its callback on that pool thread. downloadAll and startDownload start
 * tasks through OfflineCacheDownloadManager, and the onTask callbacks recompute states or reload
 * disk info. Results reach the screen through coursePresenter, which must hold a context for any
 * cache check to run.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.cachecourse;

import android.content.Intent;
import android.text.TextUtils;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CourseDetail;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.beans.GetDownloadCoursewareResult;
import com.sybefen.plugin.trainhelper.business.offlinecache.DownloadInfoSimple;
import com.sybefen.plugin.trainhelper.business.offlinecache.OfflineCacheDownloadManager;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseModel;
import com.sybefen.plugin.trainhelper.threadmanager.DiskIOThreadPool;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class CacheCourseModelImpl extends OfflineCacheBaseModel implements CacheCourseContract.ICacheCourseModel {
    /**
     * Live list returned by getItem and indexed by getCourseware; loadCourseList clears and
     * refills it in place, so holders of the reference see the new items.
     */
    private ArrayList<CoursewareVo> coursewares;
    /**
     * Set only by parseIntent; loadCourseList does nothing while it is null, and startDownload
     * reads its name.
     */
    private CourseDetail courseDetail;
    /**
     * Set by attachPresenter; it is null before attach or after a null attach, and then
     * checkCacheState fails at once with "null context".
     */
    CacheCourseContract.ICacheCoursePresenter coursePresenter;


    /**
     * Only a course presenter is kept in coursePresenter; another presenter type leaves the previous
     * coursePresenter in place.
     */
    @Override
    public void attachPresenter(OfflineCacheBaseContract.IOfflinePresenter presenter) {
        super.attachPresenter(presenter);
        if (presenter != null) {
            if (presenter instanceof CacheCourseContract.ICacheCoursePresenter) {
                coursePresenter = (CacheCourseContract.ICacheCoursePresenter) presenter;
            }
        } else {
            coursePresenter = null;
        }
    }

    public CacheCourseModelImpl() {
        coursewares = new ArrayList<>();

    }

    @Override
    public Object getItem() {
        return coursewares;
    }


    @Override
    public void loadCourseList(final CacheCourseContract.ICourseListDownloadListener listener) {
        // Without a course from parseIntent there is no id to request, and the listener is not
        // called at all.
        if (courseDetail == null)
            return;

        if (listener != null) {
            listener.onStart();
        }

        TrainHelperWebApiUtil.getDownloadCourseware(courseDetail.id, sourceType, ea, trainType, extendParams, new TrainhelperHttpCallback<GetDownloadCoursewareResult>() {
            @Override
            public void onSuccess(GetDownloadCoursewareResult result) {
                onCoursewaresLoaded(result);
            }

            public void onCoursewaresLoaded(GetDownloadCoursewareResult result) {
                // A null reply or a null list leaves the previous items in place, yet onSuccess
                // below still fires.
                if (result != null && result.coursewares != null) {
                    coursewares.clear();
                    coursewares.addAll(result.coursewares);
                    // Stamping runs first, so the checks started by refreshCacheStates see the
                    // filled-in items.
                    fillCoursewareInfo();
                    refreshCacheStates();
                }

                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(CommonResult result) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Looks up the finished-download record with the same id as the given item, and returns null
     * when no finished record matches.
     */
    private CoursewareVo findCourseware(CoursewareVo courseware) {
        for (CoursewareVo vo : finishedVideos) {
            if (vo.id == courseware.id) {
                return vo;
            }
        }
        return null;
    }

    /**
     * Starts one asynchronous checkCacheState per item with removeStale true, and writes each
     * returned Integer into that item's cacheState.
     */
    private void refreshCacheStates() {
        if (coursewares != null && coursewares.size() > 0) {

            for (int i = 0; i < coursewares.size(); i++) {
                final CoursewareVo courseware = coursewares.get(i);
                final int position = i;

                checkCacheState(courseware, true, new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {

                    @Override
                    public void onInfoLoaded(Object result) {
                        if (result != null && result instanceof Integer) {
                            courseware.cacheState = (int) result;
                        }
                        // Only the callback for the last index asks the presenter to refresh; with
                        // 4 items that is the one at position 3.
                        if (position == coursewares.size() - 1) {
                            if (coursePresenter != null) coursePresenter.refreshEditState();
                        }
                    }

                    @Override
                    public void onInfoFailed(String errMsg) {

                    }
                });
            }
        }
    }


    /**
     * Copies the inherited sourceType, ea, trainType and extendParams onto every item and sets
     * buddyCount to the list size, so with 5 items each gets buddyCount 5; all items share the
     * same extendParams map reference.
     */
    private void fillCoursewareInfo() {
        if (coursewares != null) {
            for (CoursewareVo vo : coursewares) {
                vo.sourceType = sourceType;
                vo.EA = ea;
                vo.trainType = trainType;
                vo.extendParamsMap = extendParams;
                vo.buddyCount = coursewares.size();
            }
        }
    }


    @Override
    public void parseIntent(Intent intent) {
        // A null intent returns before the base class parses anything, leaving courseDetail
        // unchanged.
        if (intent == null) {
            return;
        }
        super.parseIntent(intent);
        // The extra must hold a CourseDetail; another serializable type throws ClassCastException
        // here.
        courseDetail = (CourseDetail) intent.getSerializableExtra("video_cache_course"); // 课程详细信息

    }

    @Override
    public void checkCacheState(final CoursewareVo courseware, final boolean removeStale, final OfflineCacheBaseContract.IDiskInfoHandleCallBack callback) {


        // With no presenter context the callback fails synchronously on the caller's thread
        // instead of on the pool.
        if (coursePresenter == null || coursePresenter.getContext() == null) {
            if (callback != null) {
                callback.onInfoFailed("null context");
            }
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // downloadingVideos is keyed by the video file name plus ".json"; the lookup tries
                // the name from ldURL first and then its trimToMp4Url form.
                final String fileUrl = TrainHelperUtil.getFileNameFromUrl(courseware.ldURL);
                boolean mismatchSource = false;
                ArrayList<CoursewareVo> oldList = null;
                if (downloadingVideos != null && downloadingVideos.size() > 0) {
                    oldList = downloadingVideos.get(fileUrl + ".json");
                }

                if (oldList == null && downloadingVideos != null && downloadingVideos.size() > 0) {
                    String trimUrl = TrainHelperUtil.trimToMp4Url(fileUrl);
                    if (!TextUtils.isEmpty(trimUrl)) {
                        oldList = downloadingVideos.get(trimUrl + ".json");
                    }
                }
                CoursewareVo oldSaved = null;
                boolean hasSaved = false;
                // Within the saved list, only a record with the same courseware id counts.
                if (oldList != null) {
                    for (CoursewareVo vo : oldList) {
                        if (vo.id == courseware.id) {
                            oldSaved = vo;
                            hasSaved = true;
                            break;
                        }
                    }
                }
                DownloadManager downloadManager = DownloadManager.getInstance();
                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(TrainHelperUtil.buildCacheKey(courseware));
                boolean hasSameCourse = (downloadInfo != null && hasSaved); // 已保存记录,并且下载任务中有保存记录
                // The state is derived as follows. A saved record plus a task with equal
                // resourceId gives 4 if the task is NONE, PAUSE or ERROR, and 1 otherwise. A
                // differing resourceId gives 3 and marks the source as mismatched. With no such
                // pair, the result is 2 if raw or processed files exist on disk and 3 if not.
                int cacheState = 1;
                if (hasSameCourse) {
                    if (oldSaved.resourceId == courseware.resourceId) {
                        if (downloadInfo.getState() == DownloadManager.NONE
                                || downloadInfo.getState() == DownloadManager.PAUSE
                                || downloadInfo.getState() == DownloadManager.ERROR) {
                            cacheState = 4;
                        } else {
                            cacheState = 1;
                        }
                    } else {
                        // courseware.id一致,而courseware.resourceId不一致,

                        cacheState = 3;
                        mismatchSource = true;
                    }
                } else {
                    boolean hasCache = VideoCacheUtils.hasCachedCoursewareRaw(courseware, false)
                            || VideoCacheUtils.hasCachedCourseware(courseware, false);
                    cacheState = hasCache ? 2 : 3;
                }

                // The callback runs on the pool thread before any stale cleanup, so receivers get
                // the state while deletion may still follow.
                if (callback != null) {
                    callback.onInfoLoaded(Integer.valueOf(cacheState));
                }

                // Stale data is removed only when asked; the check in onTaskProgress never
                // deletes.
                if (removeStale && mismatchSource) {
                    if (hasSameCourse) {
                        // For a mismatch, the old record's cached json under the app cache dir and
                        // its DownloadManager task are removed, keyed by the old record's URL and
                        // cache key rather than the current item's.
                        VideoCacheUtils.deleteCachedJson(coursePresenter.getContext().getCacheDir(), TrainHelperUtil.getFileNameFromUrl(oldSaved.ldURL), courseware.id);
                        downloadManager.removeTask(TrainHelperUtil.buildCacheKey(oldSaved));
                    } else {
                        CoursewareVo targetVo = findCourseware(courseware);
                        if (targetVo != null) {
                            VideoCacheUtils.removeCachedCourseware(targetVo);
                        }
                    }
                }

            }
        };

        // The whole check runs on the shared disk pool, so checkCacheState returns before the
        // callback fires.
        DiskIOThreadPool.getFixedThreadPool().execute(r);
    }

    @Override
    public CoursewareVo getCourseware(int position) {
        // An empty list gives null; on a non-empty list an out-of-range position throws
        // IndexOutOfBoundsException.
        if (coursewares != null && coursewares.size() > 0) {
            return coursewares.get(position);
        }
        return null;
    }

    @Override
    public CourseDetail getCourseDetail() {
        return courseDetail;
    }

    @Override
    public void downloadAll() {

        if (coursewares == null || coursewares.size() == 0) {
            return;
        }

        // Reset before the checks; any callback that starts a download sets it, and the final
        // waiting task reads it.
        downloadState.downloadStarted = false;

        // One count per item; each callback counts down once on either success or failure, so the
        // wait ends when every check has reported.
        final CountDownLatch countDownLatch = new CountDownLatch(coursewares.size());

        for (final CoursewareVo courseware : coursewares) {
            checkCacheState(courseware, true, new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
                @Override
                public void onInfoLoaded(Object result) {
                    int state = -1;
                    if (result != null && result instanceof Integer) {
                        state = (int) result;
                    }
                    // Items in state 2 are skipped; states 1, 3 and 4 go to startDownload, which
                    // itself starts only tasks that are NONE, PAUSE or ERROR.
                    if (state == 3 || state == 1 || state == 4) {
                        startDownload(courseware);
                        downloadState.downloadStarted = true;
                    }
                    countDownLatch.countDown();
                }

                @Override
                public void onInfoFailed(String msg) {
                    countDownLatch.countDown();
                }
            });

        }

        // The wait runs on a pool thread, not the caller's. With 3 items it resumes after three
        // countdowns, then refreshes if any download started and otherwise reports -1 to the
        // presenter.
        DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (downloadState.downloadStarted) {
                    coursePresenter.refreshEditState();
                } else {
                    coursePresenter.showDownloadState(-1);
                }
            }
        });


    }


    @Override
    public void startDownload(CoursewareVo courseware) {
        // courseDetail must be set by parseIntent before this call.
        courseware.courseName = courseDetail.name;
        DownloadManager mDownloadManager = DownloadManager.getInstance();
        DownloadInfo info = mDownloadManager.getDownloadInfo(TrainHelperUtil.buildCacheKey(courseware));
        // An item with no existing task counts as NONE, so a first download goes to the start
        // branch.
        int state = info != null ? info.getState() : DownloadManager.NONE;
        boolean needDownload;
        switch (state) {
            case DownloadManager.NONE:
            case DownloadManager.PAUSE:
            case DownloadManager.ERROR:
                needDownload = true;
                break;
            case DownloadManager.WAITING:
                needDownload = false;
                // For states 1, 2 and 4 coursePresenter is used without a null check.
                coursePresenter.showDownloadState(DownloadManager.WAITING);
                break;
            case DownloadManager.DOWNLOADING:
                needDownload = false;
                coursePresenter.showDownloadState(DownloadManager.DOWNLOADING);
                break;
            case DownloadManager.FINISH:
                needDownload = false;
                coursePresenter.showDownloadState(DownloadManager.FINISH);
                break;
            default:
                needDownload = false;
                break;
        }

        // Starting also needs a presenter context; without one, nothing happens for a task that
        // needs downloading.
        if (needDownload) {
            if (coursePresenter != null && coursePresenter.getContext() != null) {
                // The DOWNLOADING state is shown before the task is handed to
                // OfflineCacheDownloadManager.
                coursePresenter.showDownloadState(DownloadManager.DOWNLOADING);
                OfflineCacheDownloadManager.getInstance().startDownload(courseware, coursePresenter.getContext());
                reloadDownloadingVideos(coursePresenter.getContext(), new OfflineCacheBaseContract.IDiskInfoHandleCallBack() { // 1.添加任务后,重新load数据源 2.更新缓存状态
                            @Override
                            public void onInfoLoaded(Object result) {
                                updateStorageInfo();

                                if (coursePresenter != null) {
                                    coursePresenter.refreshEditState();
                                }
                            }

                            @Override
                            public void onInfoFailed(String errMsg) {
                            }
                        }

                );

            }
        }

    }


    @Override
    public void reload() {
        // Disk info is loaded first, and cache states and storage figures are recomputed only
        // after it reports success; without a presenter context, reload does nothing.
        if (coursePresenter != null && coursePresenter.getContext() != null) {
            loadDiskInfo(coursePresenter.getContext(), new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {


                @Override
                public void onInfoLoaded(Object result) {
                    refreshCacheStates();
                    updateStorageInfo();


                }

                @Override
                public void onInfoFailed(String errMsg) {

                }
            });
        }


    }

    @Override
    public void onTaskFinish(DownloadInfo info) {
        // Builds the finished task's record from disk; a null result means the event is ignored.
        DownloadInfoSimple downloadInfoSimple = buildSimpleFromDisk(info);
        if (downloadInfoSimple != null) {
            FCLog.i("CacheCourseModelImpl", "----onFinish-----" + downloadInfoSimple.url);
            // After the base deleteVideo succeeds, reload recomputes every item's state from disk.
            super.deleteVideo(downloadInfoSimple, new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
                @Override
                public void onInfoLoaded(Object result) {
                    reload();
                }

                @Override
                public void onInfoFailed(String errMsg) {
                    FCLog.i("CacheCourseModelImpl", "----handleTaskOnFinish failed-----" + "errCode: " + errMsg);
                }
            });
        }
    }


    @Override
    public void onTaskProgress(DownloadInfo info) {
        FCLog.i("CacheCourseModelImpl", "----onProgress-----" + info.getProgress());

        // Built from in-memory records, unlike onTaskFinish, which reads from disk.
        DownloadInfoSimple simpleInfo = buildSimpleFromMemory(info);
        // Replaced courses are skipped, and the check here never deletes anything.
        if (simpleInfo != null && !isMismatchedSource(simpleInfo) && simpleInfo.courseware != null) {

            // removeStale is false, so progress checks only read state; the callback writes it
            // into the record's courseware and refreshes storage and the edit view.
            checkCacheState(simpleInfo.courseware, false, new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {

                @Override
                public void onInfoLoaded(Object result) {
                    if (result != null && result instanceof Integer) {
                        simpleInfo.courseware.cacheState = (int) result;
                        updateStorageInfo();

                        if (coursePresenter != null) {
                            coursePresenter.refreshEditState();
                        }
                    }

                }

                @Override
                public void onInfoFailed(String errMsg) {

                }
            });


        }
    }

    /**
     * Refreshes storage figures and the presenter, then replaces finishedVideos with the list for
     * the current sourceType, which findCourseware searches.
     */
    static class RefreshTask implements Runnable {
        /**
         * The model it works on; the task reads its presenter, sourceType and finishedVideos
         * directly.
         */
        CacheCourseModelImpl model;

        @Override
        public void run() {
            model.updateStorageInfo();
            if (model.coursePresenter != null) {
                model.coursePresenter.refreshEditState();
            }
            model.finishedVideos = VideoCacheUtils.listCoursewareBySourceType(model.sourceType);
        }

    }
}
