/*
 * Presenter for the course offline-cache screen: it attaches a model, loads the course and its
 * coursewares into a list adapter, and turns user actions into download work. A single download
 * goes through a sync request, then a disk-state check, then a fly animation, and only then
 * reaches model.startDownload. Download-all goes through the sync request and then
 * model.downloadAll. Each step that follows a background or HTTP callback is posted to
 * mainHandler, whose message codes 0x00, 0x01 and 0x02 select the next step. Network changes pause
 * all tasks or resume them, and progress events from the download manager are forwarded to the
 * model.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.cachecourse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.adapters.CacheCourseAdapter;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.beans.ErrorCode;
import com.sybefen.plugin.trainhelper.beans.SyncStatusResult;
import com.sybefen.plugin.trainhelper.business.offlinecache.IDownloadSubscriber;
import com.sybefen.plugin.trainhelper.business.offlinecache.OfflineCacheDownloadManager;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBasePresenter;
import com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache.TrainHelperOfflineCacheActivity;
import com.sybefen.plugin.trainhelper.threadmanager.DiskIOThreadPool;
import com.sybefen.plugin.trainhelper.utils.AnimationUtil;
import com.sybefen.plugin.trainhelper.utils.NetUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;
import com.lidroid.xutils.net.FSNetObserver;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;

import java.lang.ref.WeakReference;

/**
 * 训练助手 离线下载界面 presenter 实现类
 */

public class CacheCoursePresenterImpl extends OfflineCacheBasePresenter implements CacheCourseContract.ICacheCoursePresenter {

    private CacheCourseContract.ICacheCourseView view;
    private MyDownloadSubsriber downloadSubscriber;
    private Handler mainHandler;

    /**
     * Sets the tag the base class logs with and that the download manager registers the subscriber
     * under.
     */
    public CacheCoursePresenterImpl() {
        tag = "CacheCoursePresenterImpl";
        // The constructor builds the main-thread handler, so mainHandler exists before any sync
        // callback can post to it.
        initMainHandler();
    }

    @Override
    public void attachView(OfflineCacheBaseContract.IOfflineView mView) {
        // The view is kept only if it is the course-cache view type; it has to be assigned before
        // startNetObserver, because initList and the target-folder call both read it.
        if (mView instanceof CacheCourseContract.ICacheCourseView) {
            this.view = (CacheCourseContract.ICacheCourseView) mView;
        }
        super.attachView(mView);
        startNetObserver();
    }

    /**
     * Nulls the view first so that late HTTP or handler callbacks that check view skip their UI
     * work while the base class tears down.
     */
    @Override
    public void release() {
        view = null;
        releaseView();
        super.release();
    }

    @Override
    protected void releaseView() {
        view = null;
        super.releaseView();
    }

    @Override
    protected void startNetObserver() {
        // Runs on every attach: viewState is reset, and the model is created once and re-attached
        // to this presenter before initList reads from it.
        viewState = new OfflineCacheBaseContract.ViewState();
        if (model == null)
            model = new CacheCourseModelImpl();
        model.attachPresenter(this);
        //必须把model的数据先加载好
        initList();

        // The subscriber wraps the model, so it can only be built after the model exists; it is
        // reused on later attaches instead of being rebuilt.
        if (downloadSubscriber == null)
            downloadSubscriber = new MyDownloadSubsriber((CacheCourseContract.ICacheCourseModel) model, this);
        //设置模型管理器磁盘目录
        OfflineCacheDownloadManager.getInstance().setTargetFolder(view.getViewContext().getCacheDir());
        // The target folder is set to the context's cache directory before the subscriber
        // registers, so tasks the manager creates write under that folder.
        OfflineCacheDownloadManager.getInstance().addSubscriber(downloadSubscriber, tag);
        super.startNetObserver();
    }

    /**
     * 加载课程数据并初始化列表
     */
    private void initList() {
        // With no view nothing loads and the adapter stays unset, and handleDownloadState's
        // notifyDataSetChanged depends on it.
        if (view != null) {
            model.parseIntent(view.getViewIntent());
            model.loadDiskInfo(view.getViewContext(), null);
            // A missing course detail makes the view finish itself, but the method still goes on
            // to build the adapter.
            if (((CacheCourseContract.ICacheCourseModel) model).getCourseDetail() == null) {
                FCLog.e(tag, "error has been happen, mCourseDetail = null(which should not be null)");
                view.selfFinish();
            }
            adapter = new CacheCourseAdapter(view.getViewContext(), this);
            // The adapter first shows the items from the intent and disk info; loadCourseList then
            // fetches the list again and drives the loading dialog through the listener.
            adapter.setData(model.getItem());
            view.setListViewAdapter(adapter);
            //重新加载课程数据
            ((CacheCourseContract.ICacheCourseModel) model).loadCourseList(new CacheCourseContract.ICourseListDownloadListener() {
                @Override
                public void onStart() {
                    if (view != null) {
                        view.showLoadingDialog("");
                    }
                }

                @Override
                public void onSuccess() {
                    if (view != null) {
                        view.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure() {
                    if (view != null) {
                        view.dismissLoadingDialog();
                        view.toastString("获取数据失败，请重试");
                    }
                }
            });
        }
    }

    /**
     * 初始化主线程Handler，处理查询结果、单个下载和全部下载的消息
     */
    private void initMainHandler() {
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each code is one step of the download chain: 0x01 comes from a successful
                // single-course sync, 0x00 from the disk-state result, and 0x02 from a successful
                // download-all sync.
                switch (msg.what) {
                    case 0x00:
                        if (msg.obj != null && msg.obj instanceof MyDownloadBundle) {
                            MyDownloadBundle bundle = (MyDownloadBundle) msg.obj;
                            handleDownloadState(bundle);
                        }
                        break;
                    case 0x01:
                        if (msg.obj != null && msg.obj instanceof MyDownloadBundle) {
                            MyDownloadBundle bundle = (MyDownloadBundle) msg.obj;
                            queryDiskInfo(bundle);
                        }
                        break;
                    case 0x02:
                        resumeDownloads();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 每次onresume的时候延迟200毫秒重新加载数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Uses the base presenter's handler, not mainHandler; the model check runs inside the
        // Runnable because release may have cleared the model within the 200 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (model != null) model.reload();
            }
        }, 200);
    }

    /**
     * 网络断开时停止下载，网络恢复时继续下载（移动网络先弹出提示）
     */
    @Override
    public void onNetChanged(FSNetObserver.NetAction action) {
        // Losing the network pauses every task in the manager, not just this course's.
        if (!action.isAvailable()) {
            OfflineCacheDownloadManager.pauseAllTasks();
        } else {
            // Resumes only tasks of the model's source type; on Wi-Fi it waits 2000 ms, and on
            // other networks the Runnable goes to the net-tip dialog instead of running right
            // away.
            Runnable restoreTask = new Runnable() {
                @Override
                public void run() {
                    if (model != null) {
                        OfflineCacheDownloadManager.getInstance().resumeTasks(model.getSourceType());
                    }
                }
            };
            if (action.isAvailable()) {
                if (action.isWifi()) {
                    handler.postDelayed(restoreTask, 2000);
                } else {
                    showNetTipDialog(restoreTask);
                }
            }
        }
    }

    /**
     * 批量下载全部课程
     */
    private void downloadAllCourses() {
        if (NetUtils.getApnType() == 0) {
            view.showNetErrorDialog();
        } else if (model != null) {
            // The sync call is made with the first courseware only; if the model has none,
            // requestDownload returns early and nothing is downloaded.
            requestDownload(((CacheCourseModelImpl) model).getCourseware(0), null, "downloadAll");
        }
    }

    /**
     * 恢复所有下载
     */
    private void resumeDownloads() {
        if (NetUtils.getApnType() == 0) {
            view.showNetErrorDialog();
        } else {
            // APN type 0 is treated as no network and 2 as the type that needs a prompt first; the
            // prompt is skipped once the user allowed mobile data.
            if (NetUtils.getApnType() == 2 && !viewState.isNetAllowed()) {
                viewState.setNotified(true); //弹出的对话框只有一次提示效果
                showNetTipDialog(new Runnable() {
                                      @Override
                                      public void run() {
                                          ((CacheCourseContract.ICacheCourseModel) model).downloadAll();
                                      }
                                  }
                );
            } else {
                ((CacheCourseContract.ICacheCourseModel) model).downloadAll();
            }
        }
    }

    /**
     * 播放小球动画，动画播放结束后执行加载动作
     *
     * @param courseware
     * @param starView
     */
    private void playDownloadAnimation(final CoursewareVo courseware, final View starView) {
        // The download begins only from the animation's end callback, so if the view plays no
        // animation (for example a null start view), no download starts.
        view.playBazelAnimation(starView, new AnimationUtil.AnimTraceCallback() {
            @Override
            public void onTraceEnd() {
                // Waits 100 ms after the trace ends before starting the download.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((CacheCourseContract.ICacheCourseModel) model).startDownload(courseware);
                    }
                }, 100);
            }
        });
    }

    /**
     * item 点击操作，提示课件当前的下载状态
     *
     * @param index
     * @param id
     */
    @Override
    public void onItemClick(int index, long id) {
        // Example: a courseware with no manager entry but a cached file on disk toasts state -1,
        // which the activity shows as the already-cached message.
        final CoursewareVo courseware = ((CacheCourseContract.ICacheCourseModel) model).getCourseware(index);
        DownloadInfo downloadInfo = OfflineCacheDownloadManager.getDownloadInfo(courseware);
        if (downloadInfo != null) {
            //处于这些状态下的课程不能进行重复点击访问
            view.toastVideoDownloadState(downloadInfo.getState());
        } else {
            // The cache check reads the disk, so it runs on the disk IO pool, and the view's toast
            // method moves its own work to the UI thread.
            DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (VideoCacheUtils.hasCachedCoursewareRaw(courseware, false) ||
                            VideoCacheUtils.hasCachedCourseware(courseware, false)) {
                        view.toastVideoDownloadState(-1);
                    } else {
                        view.toastVideoDownloadState(DownloadManager.NONE);
                    }
                }
            });
        }
    }

    /**
     * 开始全部
     */
    @Override
    public void startAll() {
        downloadAllCourses();
    }

    /**
     * 播放动画事件，点击“准备”或者“下载”时的操作
     *
     * @param index
     * @param startView
     */
    @Override
    public void playAnimation(int index, View startView) {
        final CoursewareVo courseware = ((CacheCourseContract.ICacheCourseModel) model).getCourseware(index);
        requestDownload(courseware, startView, "downloadSingleCourse");
    }

    /**
     * 请求sync接口，正确返回后开启下载任务
     */
    private void requestDownload(final CoursewareVo courseware, final View startView, final String action) {
        // A null courseware or empty action makes no request and gives no feedback.
        if (courseware == null || TextUtils.isEmpty(action)) {
            return;
        }

        // The final callback decides, by the action string, which message is sent to mainHandler
        // once the sync succeeds.
        TrainHelperWebApiUtil.syncCourse(-1, courseware.courseId, courseware.id,
                courseware.progress, courseware.sourceType, courseware.EA, courseware.trainType, courseware.extendParamsMap,
                new TrainhelperHttpCallback<SyncStatusResult>() {
                    @Override
                    public void onSuccess(SyncStatusResult result) {
                        handleSyncResult(result);
                    }

                    // Runs on whatever thread the HTTP callback uses, so work goes back through
                    // mainHandler to reach the main thread.
                    public void handleSyncResult(SyncStatusResult result) {
                        // An unknown action string makes the sync succeed with no further step.
                        if ("downloadSingleCourse".equals(action)) {
                            MyDownloadBundle bundle = new MyDownloadBundle();
                            bundle.courseware = courseware;
                            bundle.view = startView;
                            Message msg = mainHandler.obtainMessage(0x01);
                            msg.obj = bundle;
                            mainHandler.sendMessage(msg);
                        } else if ("downloadAll".equals(action)) {
                            mainHandler.sendEmptyMessage(0x02);
                        }
                    }

                    /**
                     * 如果剩余时长不足则弹出提示对话框，否则提示错误信息
                     *
                     * @param result
                     */
                    @Override
                    public void onError(CommonResult result) {
                        // Only the remaining-time error shows the dialog, and only while view,
                        // context and model all exist; it passes no listener, so confirming just
                        // closes the dialog. Any other error is toasted.
                        if (result.getErrorCode() == ErrorCode.NOT_ENOUGH_REMAINING_TIME.getErrorCode()) {

                            if (isViewAvailable()) {
                                view.showPaidCourseTimeCostOutDialog(
                                        ErrorCode.NOT_ENOUGH_REMAINING_TIME.getErrorMessage(),
                                        null);
                            }
                        } else {
                            showToast(result.getErrorMessage());
                        }
                    }
                }
        );
    }

    /**
     * Used before showing a dialog from an HTTP callback, which can arrive after release has
     * cleared the view or model.
     */
    private boolean isViewAvailable() {
        return view != null && view.getViewContext() != null && model != null;
    }

    /**
     * 查询课件的缓存状态，结果交给主线程处理
     *
     * @param bundle
     */
    private void queryDiskInfo(final MyDownloadBundle bundle) {
        // Download-all bundles are never built here; a single download needs the tapped view as
        // the animation start point, so a bundle without one stops.
        if (bundle == null || bundle.courseware == null || bundle.view == null) {
            return;
        }
        // Passes removeStale as true to the model's cache check; only an Integer result is posted
        // on as message 0x00, and a failure drops the chain without any message.
        queryCourseDiskInfo(bundle.courseware, true, new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
            @Override
            public void onInfoLoaded(Object t) {
                if (t != null && t instanceof Integer) {
                    bundle.state = (Integer) t;
                    Message message = mainHandler.obtainMessage(0x00);
                    if (message != null) {
                        message.obj = bundle;
                        message.sendToTarget();
                    }
                }
            }

            @Override
            public void onInfoFailed(String reason) {
            }
        });
    }

    /**
     * 处理下载状态
     *
     * @param bundle
     */
    private void handleDownloadState(final MyDownloadBundle bundle) {
        // Only a state equal to 3 from the cache check goes on to a download; every other state is
        // logged and only refreshes the list.
        if (bundle.state == 3) {
            // The cached copy is deleted on the disk pool, and the network check below does not
            // wait for the delete to finish.
            DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    VideoCacheUtils.removeCachedCourseware(bundle.courseware);
                }
            });
            // APN 0 shows the network error, APN 2 sends the download through the net-tip dialog,
            // and any other type animates and downloads at once.
            if (NetUtils.getApnType() == 0) {
                view.showNetErrorDialog();
            } else if (NetUtils.getApnType() == 2) {
                // Stores the pending courseware and view in viewState and clears the notified flag
                // before the dialog is shown.
                viewState.setNotified(false);
                viewState.setCourseware(bundle.courseware);
                viewState.setView(bundle.view);
                showNetTipDialog(new Runnable() {
                    @Override
                    public void run() {
                        playDownloadAnimation(bundle.courseware, bundle.view);
                    }
                });
            } else {
                playDownloadAnimation(bundle.courseware, bundle.view);
            }
        } else {
            FCLog.i(tag, "wrong state,can't download");
        }
        // Refreshes the list whatever the state, and needs the adapter that initList
        // created.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDownloadState(int state) {
        view.toastVideoDownloadState(state);
    }


    /**
     * Delegates to the model's checkCacheState; the callback gets the state the model loads.
     */
    public void queryCourseDiskInfo(CoursewareVo courseware, boolean removeStale, OfflineCacheBaseContract.IDiskInfoHandleCallBack callBack) {
        ((CacheCourseContract.ICacheCourseModel) model).checkCacheState(courseware, removeStale, callBack);
    }

    @Override
    public void openOfflineCacheScreen() {
        //启动缓存详情页面
        TrainHelperOfflineCacheActivity.startTrainHelperOfflineCacheActivity(getContext(),
                model.getSourceType(), model.getEa(), model.getTrainType());
    }

    @Override
    public void pauseDownload(CoursewareVo courseware) {
        // The toast and the edit-state refresh wait 200 ms on the main thread after the pause
        // call.
        OfflineCacheDownloadManager.pauseTask(courseware);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshEditState();
                view.toastVideoDownloadState(DownloadManager.PAUSE);
            }
        }, 200);
    }

    @Override
    public void startDownload(CoursewareVo courseware) {
        ((CacheCourseContract.ICacheCourseModel) model).startDownload(courseware);
    }

    /**
     * 下载监听，将下载进度和完成事件转给model
     */
    private static class MyDownloadSubsriber implements IDownloadSubscriber {

        /**
         * Weak references let the model and presenter be collected while this subscriber is still
         * registered with the manager; once collected, progress and finish events are dropped.
         */
        WeakReference<CacheCourseContract.ICacheCourseModel> modelRef;
        WeakReference<CacheCourseContract.ICacheCoursePresenter> presenterRef;

        public MyDownloadSubsriber(CacheCourseContract.ICacheCourseModel model, CacheCourseContract.ICacheCoursePresenter mCacheCoursePresenterImpl) {
            modelRef = new WeakReference<>(model);
            presenterRef = new WeakReference<>(mCacheCoursePresenterImpl);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            FCLog.i("CacheCoursePresenterImpl.MyDownloadSubsriber", "----onProgress-----" + downloadInfo.getProgress());
            if (modelRef != null && modelRef.get() != null) {
                // Every progress update is passed to the model with the current info.
                modelRef.get().onTaskProgress(downloadInfo);
            }
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            FCLog.i("CacheCoursePresenterImpl.MyDownloadSubsriber", "----onFinish-----" + downloadInfo.getUrl());
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().onTaskFinish(downloadInfo);
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
        }
    }

    /**
     * Carries one single-course request through the handler steps: the courseware and tapped view
     * from playAnimation, plus the state that queryDiskInfo fills in.
     */
    private static class MyDownloadBundle {
        public CoursewareVo courseware;
        public View view;
        public int state;
    }

    /**
     * Used from HTTP callbacks, so it does nothing once release has cleared the view.
     */
    private void showToast(String msg) {
        if (view != null) view.toastString(msg);
    }
}
