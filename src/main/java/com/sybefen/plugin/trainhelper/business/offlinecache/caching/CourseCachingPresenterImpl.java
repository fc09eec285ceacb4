/*
 * Drives the in-progress cache screen. On attach it resets view state, creates the model if
 * needed, fills the list adapter, loads disk info and registers a download subscriber under its
 * tag. The subscriber holds the model weakly and forwards progress and finish events to it. An
 * item click outside edit mode toggles that one task between paused and running; in edit mode it
 * selects the item. The bulk buttons pause or resume the tasks of the model's source type. Going
 * offline calls pauseAllTasks; regaining a network resumes tasks after a delay or through a
 * prompt.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.caching;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.adapters.CourseCachingAdapter;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.IDownloadSubscriber;
import com.sybefen.plugin.trainhelper.business.offlinecache.OfflineCacheDownloadManager;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBasePresenter;
import com.sybefen.plugin.trainhelper.utils.NetUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.lidroid.xutils.net.FSNetObserver;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;

import java.lang.ref.WeakReference;

public class CourseCachingPresenterImpl extends OfflineCacheBasePresenter implements CourseCachingContract.ICourseCachingPresenter {

    private CourseCachingContract.ICourseCachingView courseView;
    private MyDownloadSubsriber downloadSubscriber;

    public CourseCachingPresenterImpl() {
        tag = "CourseCachingPresenterImpl";
    }

    @Override
    public void attachView(OfflineCacheBaseContract.IOfflineView view) {
        // The course view must be attached, because startNetObserver, called just below, reads
        // courseView's context without a null check.
        if (view instanceof CourseCachingContract.ICourseCachingView) {
            this.courseView = (CourseCachingContract.ICourseCachingView) view;
        }
        super.attachView(view);
        startNetObserver();
    }

    @Override
    public void release() {
        courseView = null;
        releaseView();
        super.release();
    }

    @Override
    protected void startNetObserver() {
        // 这里只是init state
        viewState = new OfflineCacheBaseContract.ViewState();
        if (model == null) {
            model = new CourseCachingModelImpl();
        }
        model.attachPresenter(this);
        initList();
        if (downloadSubscriber == null) {
            downloadSubscriber = new MyDownloadSubsriber((CourseCachingContract.ICourseCachingModel) model, this);
        }
        // The download target folder is set to the view's cache directory before the subscriber is
        // added.
        OfflineCacheDownloadManager.getInstance().setTargetFolder(courseView.getViewContext().getCacheDir());
        OfflineCacheDownloadManager.getInstance().addSubscriber(downloadSubscriber, tag);
        super.startNetObserver();
    }

    @Override
    protected void releaseView() {
        super.releaseView();
        this.courseView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initList() {
        if (courseView != null) {
            // The model parses the view intent first. The adapter is then given model.getItem(),
            // which is the list the model refills on every reload.
            model.parseIntent(courseView.getViewIntent());
            adapter = new CourseCachingAdapter(getContext(), this);
            adapter.setData(model.getItem());
            courseView.setListViewAdapter(adapter);
            // 加载磁盘存储信息
            model.loadDiskInfo(courseView.getViewContext(), new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
                @Override
                public void onInfoLoaded(Object data) {
                    // Only a state with downloading videos triggers message 0 to the handler.
                    if (data != null && data instanceof OfflineCacheBaseContract.CacheDownloadState && ((OfflineCacheBaseContract.CacheDownloadState) data).downloadingCount != 0) {
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onInfoFailed(String errCode) {

                }
            });
        }
    }


    /**
     * Static, with weak references, so the download manager holding this subscriber does not keep
     * the model reachable; an event is dropped once the model is collected.
     */
    private static class MyDownloadSubsriber implements IDownloadSubscriber {

        private static final String TAG = "CourseCachingPresenterImpl.MyDownloadSubsriber";

        WeakReference<CourseCachingContract.ICourseCachingModel> modelRef;
        WeakReference<CourseCachingContract.ICourseCachingPresenter> presenterRef;

        public MyDownloadSubsriber(CourseCachingContract.ICourseCachingModel model, CourseCachingContract.ICourseCachingPresenter presenter) {
            this.modelRef = new WeakReference<>(model);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            FCLog.i(TAG, "----onProgress-----" + downloadInfo.getProgress());
            if (modelRef != null && modelRef.get() != null) {
                // Progress events reload the list.
                modelRef.get().onTaskProgress(downloadInfo);
            }
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            FCLog.i(TAG, "----onFinish-----" + downloadInfo.getUrl());
            if (modelRef != null && modelRef.get() != null) {
                // Finish events move the finished item out of the downloading set.
                modelRef.get().onTaskFinish(downloadInfo);
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errMsg, Exception e) {
            // 下载错误回调
        }
    }

    @Override
    public void onNetChanged(FSNetObserver.NetAction newAction) {
        // When a network is available, tasks of the model's source type resume after 2000 ms on
        // Wi-Fi; on any other network, showNetTipDialog is handed the resume task.
        if (!newAction.isAvailable()) {
            OfflineCacheDownloadManager.pauseAllTasks();
        } else {
            Runnable resumeTask = new Runnable() {
                @Override
                public void run() {
                    if (model != null) {
                        OfflineCacheDownloadManager.getInstance().resumeTasks(model.getSourceType());
                    }
                }
            };
            if (newAction.isAvailable()) {
                if (newAction.isWifi()) {
                    handler.postDelayed(resumeTask, 2000);
                } else {
                    showNetTipDialog(resumeTask);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position, long itemId) {
        // Outside edit mode, getApnType 0 shows a toast and returns. Otherwise the DownloadInfo is
        // looked up by the courseware's cache key, and the method also returns if the courseware
        // or the info is missing.
        if (!viewState.isEditMode()) {
            if (NetUtils.getApnType() == 0) {
                courseView.toastString("当前无网络，请连接网络后再试");
                return;
            }
            // 暂停当前单个正在下载的 或者恢复被暂停的
            CoursewareVo vo = ((CourseCachingContract.ICourseCachingModel) model).getCourseware(position);
            if (vo == null) return;
            final DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(TrainHelperUtil.buildCacheKey(vo));
            if (downloadInfo == null) return;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().addTask(downloadInfo.getTaskKey(), downloadInfo.getRequest(), downloadInfo.getListener());
                }
            };
            // In PAUSE, NONE or ERROR the task is re-added with its original key, request and
            // listener. This goes through the handler directly only when getApnType returns 1, and
            // through showNetTipDialog otherwise. Any other state pauses the task.
            if (downloadInfo.getState() == DownloadManager.PAUSE || downloadInfo.getState() == DownloadManager.NONE || downloadInfo.getState() == DownloadManager.ERROR) {
                // 当前处于非下载状态，要对当前网络环境做判断
                int currentNetType = NetUtils.getApnType();
                if (currentNetType != 1) {
                    showNetTipDialog(task);
                    return;
                }
                handler.post(task);
            } else {
                // 当前处于不只是下载状态，不如下载等待
                OfflineCacheDownloadManager.pauseTask(vo);
            }
        } else {
            // 编辑状态，选择要删除的文件
            if (model != null) {
                model.selectItemAt(position);
            }
        }
        // Every path that reaches this point schedules an edit-state refresh 1000 ms later; the
        // early returns above schedule none.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshEditState();
            }
        }, 1000);
    }

    @Override
    public void resumeAll() {
        // Resumes this source type's tasks; ignored in edit mode.
        if (!viewState.isEditMode()) {
            OfflineCacheDownloadManager.getInstance().resumeTasks(model.getSourceType());
        }
    }

    @Override
    public void pauseAll() {
        // Tasks pause only outside edit mode, but the delayed refresh is scheduled in both modes,
        // which resumeAll does not do.
        if (!viewState.isEditMode()) {
            OfflineCacheDownloadManager.getInstance().pauseTasks(model.getSourceType());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshEditState();
            }
        }, 1000);
    }


}
