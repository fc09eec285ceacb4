/*
 * Runs the course detail screen. attachView builds or reuses a model from the launch intent, then
 * fetches the course detail and its courseware list and has the view show the course UI, like and
 * favorite state, the cover and the share icon. Learning a courseware first syncs its status with
 * the server, then posts a message to a main-looper handler, which opens a document reader, the
 * video player or an external link, depending on the resource type. model, viewState, handler and
 * sourceActivityId are shared by all of these steps, so attachView must run before any other call.
 */
package com.sybefen.plugin.trainhelper.business.coursedetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.sybefen.fxlog.FCLog;
import com.sybefen.lib.pay.bean.ShareEntity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CourseDetail;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.beans.ErrorCode;
import com.sybefen.plugin.trainhelper.beans.GetShareResult;
import com.sybefen.plugin.trainhelper.beans.ShareButton;
import com.sybefen.plugin.trainhelper.beans.StatisticsInfoRes;
import com.sybefen.plugin.trainhelper.beans.SyncStatusResult;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.business.offlinecache.cachecourse.TrainHelperCacheCourseActivity;
import com.sybefen.plugin.trainhelper.docpreview.TrainHelperDocViewActivity;
import com.sybefen.plugin.trainhelper.interfaces.IWebApiCallBack;
import com.sybefen.plugin.trainhelper.utils.ActivityJumpUtil;
import com.sybefen.plugin.trainhelper.utils.FsUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.sybefen.plugin.trainhelper.utils.URLUtil;
import com.sybefen.plugin.trainhelper.webview.TrainHelperOpenJsActivity;
import com.sybefen.stat_engine.StatEngine;
import com.lidroid.xutils.net.FSNetObserver;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Network callbacks can arrive after detachView has set view to null, so most of them check
 * isViewReady or view before touching the view.
 */
public class CourseDetailPresenterImpl implements CourseDetailContract.ICourseDetailPresenter {

    /**
     * Created in bindView only when null, so the same model and its loaded data survive a detach
     * and reattach; bindView rebinds it to this presenter each time.
     */
    CourseDetailContract.ICourseDetailModel model;
    CourseDetailContract.ICourseDetailView view;
    CourseDetailContract.IVideoPlayerPresenter videoPlayerPresenter;
    /**
     * Replaced with a fresh ViewState on every bindView, so examPending, autoLearnNext,
     * isFirstLoad and the tap times reset on reattach.
     */
    CourseDetailContract.ViewState viewState;
    /**
     * Tag for document preview broadcasts, taken from the last five digits of the current
     * millisecond time, so it lies in 0..99999. A time string ending in "04321" gives 4321 because
     * the leading zero is dropped.
     */
    private int sourceActivityId = 0;
    /**
     * Built on the main looper by initHandler. Message 0 launches a CoursewareLearnTask, 1 shows
     * the course UI and 2 opens the offline cache screen.
     */
    private Handler handler;

    /**
     * Only stores the player presenter. The model, handler and view state are created later, in
     * bindView.
     */
    public CourseDetailPresenterImpl(CourseDetailContract.IVideoPlayerPresenter videoPlayerPresenter) {
        this.videoPlayerPresenter = videoPlayerPresenter;
    }

    /**
     * Carries the courseware and its tag from the sync callback to launchCourseware as the obj of
     * handler message 0.
     */
    private static class CoursewareLearnTask {
        CoursewareVo vo;
        String tag;

        public CoursewareLearnTask(CoursewareVo vo, String tag) {
            this.vo = vo;
            this.tag = tag;
        }
    }

    @Override
    public void attachView(CourseDetailContract.ICourseDetailView view) {
        this.view = view;
        bindView();
    }

    /**
     * unbindView runs while view is still set, because unregistering the preview receiver needs
     * the view's context.
     */
    @Override
    public void detachView() {
        unbindView();
        view = null;
    }

    /**
     * Order matters here: the handler, viewState and model must exist, and the model must be bound
     * to this presenter and handed to the player, before loadCourseData reads the intent and
     * starts requests.
     */
    private void bindView() {
        if (view != null) {
            TrainHelperUtil.init(view.getViewContext());
            view.startObserverNetChange();
            initHandler();
            viewState = new CourseDetailContract.ViewState();
            if (model == null) {
                model = new CourseDetailModelImpl();
            }
            model.setPresenter(this);
            videoPlayerPresenter.setModel(model);
            loadCourseData();
        }
    }

    private void unbindView() {
        if (view != null) {
            view.finishObserverNetChange();
            unregisterPreviewReceiver();
        }
        // Unbinds the model even when view is already null, so it stops calling back into this
        // presenter.
        model.setPresenter(null);
    }
    /*根据courseId*/
    private void loadCourseData() {
        // Fills the model from the launch intent. Every later read of course id, task id, source
        // type, ea, train type and extend params comes from here.
        model.initFromIntent(view.getViewIntent());
        view.showLoadingView(model.getCoverPath());
        // An empty course id toasts and closes the screen without fetching anything.
        if (TextUtils.isEmpty(model.getCourseId())) {
            view.toastString("非法课程");
            view.selfFinish();
        } else {
            String taskId = model.getTaskId();
            // When a task id is present, the screen opens the task detail web page (if a URL is
            // built) and finishes at once; no course data is fetched.
            if (!TextUtils.isEmpty(taskId)) {
                String jsUrl = URLUtil.getTaskDetailUrl(taskId);
                if (!TextUtils.isEmpty(jsUrl)) {
                    TrainHelperOpenJsActivity.startOpenJsActivityActivity(view.getViewContext(), jsUrl);
                }
                view.selfFinish();
                return;
            }
            String time = String.valueOf(System.currentTimeMillis());
            // Set once per loadCourseData. loadCourse does not refresh it, so later doc previews
            // reuse the same tag.
            sourceActivityId = Integer.parseInt(time.substring(time.length() - 5));
            fetchCourseDetail(model.getCourseId(), model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams());
        }
    }

    private void initHandler() {
        // The main looper lets the latch thread and the network callbacks run view work on the UI
        // thread through messages.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Any obj that is not a CoursewareLearnTask is ignored.
                        if (msg.obj != null && msg.obj instanceof CoursewareLearnTask) {
                            launchCourseware((CoursewareLearnTask) msg.obj);
                        }
                        break;
                    case 1:
                        showCourseUI();
                        break;
                    case 2:
                        openCacheCourse();
                        break;
                    default:
                }
            }
        };
    }

    @Override
    public void renderPendingExam() {
        // The flag is cleared before the JavaScript call, so each setExamPending renders the exam
        // at most once.
        if (viewState.examPending) {
            viewState.examPending = false;
            if (view != null) {
                view.loadUrl("javascript:renderExam()");
            }
        }
    }

    @Override
    public void pauseVideo() {
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.reportAndPause();
        }
    }

    /**
     * Same readiness rules as showCourseUI. It is called from the courseware list callback on the
     * non-numeric id path, where no latch thread posts message 1.
     */
    void showCourseIfReady() {
        if (isViewReady()) {
            CoursewareVo currentCoursewareVo = model.getCurrentCourseware();
            CourseDetail courseDetail = model.getCourseDetail();
            if (currentCoursewareVo != null && courseDetail != null && !TextUtils.isEmpty(currentCoursewareVo.ldURL)) {
                showCourseUI();
            }
        }
    }

    /**
     * 课程详情的控件
     */
    private void showCourseUI() {
        if (isViewReady()) {
            CoursewareVo currentCoursewareVo = model.getCurrentCourseware();
            CourseDetail courseDetail = model.getCourseDetail();
            if (currentCoursewareVo != null && courseDetail != null && !TextUtils.isEmpty(currentCoursewareVo.ldURL)) {
                // A launch with the reply action is passed to the web fragment as isReply.
                boolean isReply = (view != null && "fs.intent.action.fs_helper_training_detail_reply".equals(view.getViewIntent().getAction()));
                if (isViewReady()) {
                    // The download icon follows the course's hasOfflineCache flag and the
                    // thumbs-up block is hidden for special sources. The share icon starts hidden
                    // until loadShareVisibility's reply arrives.
                    view.setViewVisibility(R.id.download_icon, courseDetail.hasOfflineCache ? View.VISIBLE : View.GONE);
                    view.setViewVisibility(R.id.thumbs_up_layout, model.isSpecialSource() ? View.GONE : View.VISIBLE);
                    view.setViewVisibility(R.id.transmit_icon, View.GONE);
                }
                loadShareVisibility();
                view.initUI(currentCoursewareVo);
                view.showWebFragment(model.getCourseId(), isReply, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams());
                if (!model.isSpecialSource()) {
                    // Like and favorite statistics are not loaded for special sources.
                    loadStatistics(parseCourseId());
                }
                initCover(currentCoursewareVo);
            }
        }
    }

    /**
     * Two paths, chosen by whether courseId parses as an int. For "1234", tid is 1234: the list
     * and detail loads start together and, after detail success, a thread waits on the latch and
     * then posts message 1. For "abc", tid is -2: the detail loads first, the list is loaded with
     * the returned numeric detail.id, and the list callback shows the UI.
     */
    private void fetchCourseDetail(final String courseId, final int sourceType, final String ea, final int trainType, final String extendsParams) {
        // Count of 1, passed to both loads on the numeric path. The waiting thread resumes when it
        // reaches zero or after the timeout.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        int tid = TrainHelperUtil.parseIntOrDefault(courseId, -2);
        // True when the id is not an integer, and also for a literal "-2", because the default
        // value is -2.
        final boolean isHitCache = tid == -2;
        final IWebApiCallBack coursewareListCallback = new IWebApiCallBack() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(Object obj) {
                hideLoadingDialog();
                // Only the non-numeric path shows the UI here; the numeric path shows it through
                // handler message 1.
                if (isHitCache) {
                    showCourseIfReady();
                }
            }

            @Override
            public void onError(CommonResult commonResult) {
                // A list error only toasts or shows the upgrade dialog. A detail error, below,
                // also closes the screen.
                hideLoadingDialog();
                if (isViewReady()) {
                    if (FsUtils.isNeedUpgradeAlert(commonResult)) {
                        view.showUpgradeDialog();
                    } else {
                        view.toastString(commonResult.getErrorMessage());
                    }
                }
            }
        };
        if (!isHitCache) {
            model.loadCoursewareList(tid, isHitCache, countDownLatch, coursewareListCallback);
        }
        model.loadCourseDetail(courseId, isHitCache, countDownLatch, new IWebApiCallBack() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(Object obj) {
                hideLoadingDialog();
                if (obj != null && obj instanceof CourseDetail) {
                    CourseDetail detail = (CourseDetail) obj;
                    // After the toast and selfFinish, execution continues and the model is still
                    // updated below.
                    if (detail == null || detail.cover == null) {
                        if (view != null) {
                            view.toastString("封面信息或课时信息不存在");
                            view.selfFinish();
                        }
                    }
                    if (model != null) {
                        // Stores the id the server returned, replacing whatever string was passed
                        // in. Later parseCourseId and parseInt calls depend on it being numeric.
                        model.setCourseId(String.valueOf(detail.id));
                        // Copies the request parameters into the model, so that later statistics,
                        // sync, share, like and favorite calls send the same values.
                        model.setSourceType(sourceType);
                        model.setEa(ea);
                        model.setTrainType(trainType);
                        model.setExtendParams(extendsParams);
                    }
                    if (isHitCache) {
                        // On this path the list can only load now, because it needs detail.id. No
                        // latch is passed, since no thread waits.
                        model.loadCoursewareList(detail.id, isHitCache, null, coursewareListCallback);
                    }
                    if (!isHitCache) {
                        // Waits off the UI thread (the list callback may need it) at most 5
                        // seconds for the courseware list. After a timeout, message 1 still
                        // runs, and it shows nothing unless the current courseware and its ldURL
                        // are already set.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    countDownLatch.await(5, TimeUnit.SECONDS);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(1);
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onError(CommonResult commonResult) {
                // Unless an upgrade is required, a detail failure toasts the message, or "failed!"
                // when there is no result, and closes the screen.
                hideLoadingDialog();
                if (isViewReady()) {
                    if (FsUtils.isNeedUpgradeAlert(commonResult)) {
                        view.showUpgradeDialog();
                    } else {
                        view.toastString(commonResult != null ? commonResult.getErrorMessage() : "failed!");
                        view.selfFinish();
                    }
                }
            }
        });
    }

    /**
     * A null courseware does nothing. Otherwise the pending auto-learn, if any, starts before the
     * cover UI is built.
     */
    private void initCover(CoursewareVo currentVo) {
        if (currentVo != null) {
            // switchToNextCourseware sets autoLearnNext, so the next courseware starts learning
            // automatically once its cover is set up.
            if (viewState.autoLearnNext) {
                viewState.autoLearnNext = false;
                prepareLearn(currentVo, "directLearnCourseware");
            }
            if (isViewReady()) {
                view.initCoverUI(currentVo);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == TrainHelperDocViewActivity.RESULT_CODE_DOC_VIEW && data != null) {
            int pageIndexTag = data.getIntExtra(TrainHelperDocViewActivity.PAGE_INDEX_TAG, -1);
            CoursewareVo currentCourseware = model.getCurrentCourseware();
            if (currentCourseware != null && pageIndexTag >= currentCourseware.standard && view != null) {
                view.notifyH5CourseStatusChanged(currentCourseware);
            }
            if (currentCourseware != null) {
                // Whether or not the standard was met, the current courseware is reloaded through
                // selectCourse, which first puts the player in state 4.
                selectCourse(String.valueOf(currentCourseware.id), model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams());
            }
        }
    }

    @Override
    public void showMessage(String text) {
        if (view != null) {
            view.toastString(text);
        }
    }

    @Override
    public int getCoursewareKind(CoursewareVo coursewareVo) {
        int coursewareKind = -1;
        if (coursewareVo != null) {
            if (coursewareVo.resourceType == 0 || coursewareVo.resourceType == 1) {
                if (!TextUtils.isEmpty(coursewareVo.ldURL)) {
                    coursewareKind = 1;
                }
            } else {
                coursewareKind = 2;
            }
        }
        return coursewareKind;
    }

    @Override
    public void updateCover() {
        CourseDetail detail = model.getCourseDetail();
        if (detail != null) {
            // A detail without a cover passes a null URL to the player.
            String coverUrl = detail.cover != null ? detail.cover.mdPath : null;
            videoPlayerPresenter.loadCover(coverUrl);
        }
    }

    @Override
    public boolean isLastCourseware(int id) {
        // With no model, every id counts as the last courseware.
        return model != null ? model.isLastCoursewareId(id) : true;
    }
    /*判断是否有缓存*/
    @Override
    public boolean hasOfflineCache(CoursewareVo coursewareVo) {
        // The argument is only null-checked; the answer is the course-level hasOfflineCache flag,
        // the same for every courseware.
        if (coursewareVo != null && model != null) {
            CourseDetail detail = model.getCourseDetail();
            if (detail != null) {
                return detail.hasOfflineCache;
            }
        }
        return false;
    }

    @Override
    public void loadCourse(String courseId, int sourceType, String ea, int trainType, String extendParams) {
        if (isViewReady()) {
            view.showLoadingView(null);
        }
        fetchCourseDetail(courseId, sourceType, ea, trainType, extendParams);
    }

    @Override
    public void selectCourse(String coursewareId, int sourceType, String ea, int trainType, String extendParams) {
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.applyState(4);
        }
        int id = TrainHelperUtil.parseIntOrDefault(coursewareId, 0);
        if (model != null) {
            model.setSourceType(sourceType);
            model.setEa(ea);
            model.setTrainType(trainType);
            model.setExtendParams(extendParams);
        }
        model.loadCourseware(id, null);
    }

    @Override
    public void setExamPending() {
        viewState.examPending = true;
    }

    private void switchToNextCourseware() {
        // Asks the model for the id after the current courseware.
        int id = model.getNextCoursewareId();
        // -3 is the model's value for "no next courseware". In that case nothing switches and
        // autoLearnNext stays unchanged.
        if (-3 != id) {
            model.loadCourseware(id, null);
            view.notifyH5SwitchCourseware(id);
            viewState.autoLearnNext = true;
        }
    }

    /**
     * A non-numeric course id gives 0. The id normally holds the server's numeric id once the
     * detail has loaded.
     */
    private int parseCourseId() {
        return TrainHelperUtil.parseIntOrDefault(model.getCourseId(), 0);
    }

    private void loadStatistics(int courseId) {
        TrainHelperWebApiUtil.getCourseStatistics(courseId, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams(), new TrainhelperHttpCallback<StatisticsInfoRes>() {

            @Override
            public void onSuccess(StatisticsInfoRes result) {
                onStatisticsLoaded(result);
            }

            public void onStatisticsLoaded(StatisticsInfoRes result) {
                if (isViewReady()) {
                    // Sets the thumbs-up and favorite icons from the server flags and shows the
                    // like count with thousands separators.
                    view.setIconEnable(result.approved, R.id.thumbs_up_icon);
                    view.setIconEnable(result.favorited, R.id.store_icon);
                    view.setThumbsUpNum(formatCount(result.approveCount));
                }


            }

            @Override
            public void onError(CommonResult result) {
                if (isViewReady()) {
                    if (FsUtils.isNeedUpgradeAlert(result)) {
                        view.showUpgradeDialog();
                    } else {
                        view.toastString(result.getErrorMessage());
                    }
                }
            }

        });
    }

    /**
     * Builds the string from the lowest three digits upward. For 1234567: 567, then "234,567",
     * then "1,234,567". For 1005: "005", then "1,005". Zero or a negative count skips the loop and
     * returns "0".
     */
    private String formatCount(int count) {
        int bit;
        String formatted = "";
        while (count > 0) {
            bit = count % 1000;
            // 非最高位的分组补足三位
            String group = count >= 1000 ? (bit < 10 ? "00" : bit < 100 ? "0" : "") + bit : String.valueOf(bit);
            // The first group found is the lowest one; each higher group is put in front with a
            // comma.
            if (TextUtils.isEmpty(formatted)) {
                formatted += group;
            } else {
                formatted = group + "," + formatted;
            }
            count /= 1000;
        }
        return TextUtils.isEmpty(formatted) ? "0" : formatted;
    }

    @Override
    public void setFirstLoad(boolean isFirstLoad) {
        viewState.isFirstLoad = isFirstLoad;
    }

    @Override
    public boolean isFirstLoad() {
        return viewState.isFirstLoad;
    }

    @Override
    public void onCoursewareChanged(CoursewareVo vo) {
        // The model reports a courseware change and the screen is rebuilt for it.
        updateCoursewareUI(vo);
    }

    @Override
    public void onNetChanged(FSNetObserver.NetAction action) {
        if (isViewReady()) {
            if (action.isAvailable() && !action.isWifi()) {
                // The net tip dialog only appears when applyState(4) returns true. Confirming
                // sends action 5 to the player.
                if (videoPlayerPresenter != null && videoPlayerPresenter.applyState(4)) {
                    view.showNetTipDialog(new OfflineCacheBaseContract.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            videoPlayerPresenter.applyState(5);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                }
            } else if (!action.isAvailable()) {
                view.showNetErrorDialog();
            }
        }
    }

    /**
     * A plain flag, kept across bindView because it lives outside viewState.
     */
    private boolean mobileNetAllowed = false;

    @Override
    public boolean isMobileNetAllowed() {
        return mobileNetAllowed;
    }

    @Override
    public void setMobileNetAllowed(boolean allowed) {
        mobileNetAllowed = allowed;
    }

    /**
     * Needs a view with a non-null context and a model. Most view work and every launch path check
     * this first.
     */
    private boolean isViewReady() {
        return view != null && view.getViewContext() != null && model != null;
    }

    @Override
    public void onNextCourseware() {
        switchToNextCourseware();
    }

    @Override
    public void onThumbsUpClick() {
        if (isViewReady()) {
            boolean currStatus = view.getIconStatus(R.id.thumbs_up_icon);
            long thisTime = System.currentTimeMillis();
            long durTime = thisTime - viewState.getLikeTapTime(currStatus);
            if (durTime <= 3000) {
                viewState.setLikeTapTime(currStatus, thisTime);
                view.toastString("点赞操作过于频繁");
                return;
            } else {
                viewState.setLikeTapTime(currStatus, thisTime);
                // Requests the opposite of the icon's current state for the current course id,
                // which is 0 if not numeric.
                sendIconInfo(!currStatus, R.id.thumbs_up_icon, TrainHelperUtil.parseIntOrDefault(model.getCourseId(), 0));
            }
        }
    }

    @Override
    public void onStoreClick() {
        if (isViewReady()) {
            boolean currStatus = view.getIconStatus(R.id.store_icon);
            long thisTime = System.currentTimeMillis();
            long durTime = thisTime - viewState.getFavorTapTime(currStatus);
            if (durTime <= 3000) {
                viewState.setFavorTapTime(currStatus, thisTime);
                view.toastString("收藏操作过于频繁");
                return;
            } else {
                viewState.setFavorTapTime(currStatus, thisTime);
                sendIconInfo(!currStatus, R.id.store_icon, TrainHelperUtil.parseIntOrDefault(model.getCourseId(), 0));
            }
        }
    }


    @Override
    public void onShareClick() {
        shareCourse();
    }

    @Override
    public void onDownloadClick() {
        // The downloadCourseCache tag makes a successful sync open the offline cache screen
        // instead of launching the courseware.
        learnCourseware(model.getCurrentCourseware(), "downloadCourseCache");
    }

    private void openCacheCourse() {
        if (isViewReady()) {
            CourseDetail courseDetail = model.getCourseDetail();
            if (courseDetail != null) {
                // Passes the whole loaded CourseDetail and the current request parameters to the
                // cache screen.
                TrainHelperCacheCourseActivity.startTrainHelperCacheCourseActivity(view.getViewContext(), model.getSourceType(), model.getEa(), model.getTrainType(), courseDetail, model.getExtendParams());
            }
        }
    }

    @Override
    public void learnCourseware(CoursewareVo vo, String tag) {
        prepareLearn(vo, tag);
    }

    private void prepareLearn(CoursewareVo vo, String tag) {
        // The sync id is reset to -1 before each sync, so launchCourseware never reuses an id from
        // an earlier courseware.
        if (isViewReady()) {
            model.setSyncId(-1);
            syncCoursewareStatus(vo, tag);
        }
    }

    private void syncCoursewareStatus(final CoursewareVo vo, final String tag) {
        // A null courseware or an empty tag stops here with no request.
        if (vo == null || TextUtils.isEmpty(tag)) {
            return;
        }
        // The first sync sends -1 as the sync id; the id in the server's reply is stored and used
        // by the media and link syncs.
        TrainHelperWebApiUtil.syncCourse(-1, TrainHelperUtil.parseIntOrDefault(model.getCourseId(), 0), vo.id, vo.progress, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams(), new TrainhelperHttpCallback<SyncStatusResult>() {

            @Override
            public void onSuccess(SyncStatusResult result) {
                onSyncStatus(result);
            }

            public void onSyncStatus(SyncStatusResult result) {
                // For downloads the sync result id is not stored; message 2 only opens the cache
                // screen.
                if ("downloadCourseCache".equals(tag)) {
                    handler.sendEmptyMessage(2);
                } else {
                    model.setSyncId(result.id);
                    // The launch goes through the main-looper handler, so launchCourseware and its
                    // view work run on the UI thread.
                    Message msg = handler.obtainMessage(0);
                    msg.obj = new CoursewareLearnTask(vo, tag);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(CommonResult result) {
                // Running out of paid time shows the pay timeout view and its dialog; any other
                // error is only toasted.
                if (result.getErrorCode() == ErrorCode.NOT_ENOUGH_REMAINING_TIME.getErrorCode()) {
                    if (isViewReady()) {
                        view.showPayTimeoutView();
                        view.showPaidCourseTimeCostOutDialog(ErrorCode.NOT_ENOUGH_REMAINING_TIME.getErrorMessage(), null);
                    }
                } else {
                    showMessage(result.getErrorMessage());
                }
            }

        });
    }

    /**
     * Does nothing for a null task or courseware or when the view is not ready. Otherwise it sets
     * isFinished and opens the courseware according to its resourceType.
     */
    private void launchCourseware(CoursewareLearnTask task) {
        if (task == null || task.vo == null || !isViewReady()) {
            return;
        }

        viewState.isFinished = true;

        CoursewareVo vo = task.vo;
        String tag = task.tag;
        int syncId = model.getSyncId();
        String courseId = model.getCourseId();
        int trainId = TrainHelperUtil.parseIntOrDefault(courseId, 0);

        // -999 from the model means no stored document page.
        int pageIndex = model.getLastDocPage();
        TrainhelperHttpCallback<SyncStatusResult> callback = model.getHttpCallback();
        // resourceType 2 opens the document reader for result (request 100); its page comes back
        // through onActivityResult, or as a preview broadcast.
        if (vo.resourceType == CoursewareVo.ResourceType.DOC.mValue) {
            StatEngine.tick("TA_app_play_course", new Object[]{courseId, "0"});
            Intent intent = new Intent();
            intent.setPackage(FCLog.g_HostPkgName);
            intent.putExtra("courseId", courseId);
            intent.putExtra("syncId", syncId);
            intent.putExtra("courseWareId", String.valueOf(vo.id));
            intent.putExtra("trainhelper_doc_npath", vo.path);
            intent.putExtra("trainhelper_doc_coursename", vo.name);
            intent.putExtra("trainHelperSourceType", model.getSourceType());
            intent.putExtra("ea", model.getEa());
            intent.putExtra("trainType", model.getTrainType());
            intent.putExtra("extendParamsMap", model.getExtendParams());
            // A stored page wins. Otherwise progress is used when length is non-zero and progress
            // is not negative, and a finished document restarts: length 10 with progress 4 opens
            // page 4, and progress 10 opens page 0.
            if (pageIndex != -999) {
                intent.putExtra("trainhelper_doc_last_page", pageIndex);
            } else if (vo.length != 0 && vo.progress >= 0) {
                intent.putExtra("trainhelper_doc_last_page", vo.progress >= vo.length ? 0 : vo.progress);
            }
            // The reader's result broadcast carries this value back, so that previewResultReceiver
            // only reacts to its own preview.
            intent.putExtra("SourceActivityId", sourceActivityId);
            // Registered just before opening the reader, so a result broadcast sent while the
            // reader is open is caught.
            registerPreviewReceiver();
            ActivityJumpUtil.openDocPreview(view.getViewContext(), intent);
        } else if (vo.resourceType == CoursewareVo.ResourceType.MEDIA.mValue) {
            // The player shows the media and the same sync id is reported, with the model's
            // callback handling the reply.
            videoPlayerPresenter.showCourseware(vo, tag);
            TrainHelperWebApiUtil.syncCourse(syncId, trainId, vo.id, vo.progress, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams(), callback);
        } else if (vo.resourceType == CoursewareVo.ResourceType.EXTERNAL_LINK.mValue) {
            view.setViewVisibility(R.id.rl_coverRootLayout, View.VISIBLE);
            view.setViewVisibility(R.id.player, View.GONE);
            HostInterfaceManager.getThGoPage().go2JsapiActivity((TrainHelperDetailActivity)view.getViewContext(), vo.path);
            // A link is reported with progress 100, the H5 page is told its status changed, and
            // the courseware is reloaded from the model.
            TrainHelperWebApiUtil.syncCourse(syncId, trainId, vo.id, 100, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams(), callback);
            view.notifyH5CourseStatusChanged(vo);
            model.loadCourseware(vo.id, null);
        }
    }

    /**
     * Set after a register call and cleared after unregistering, so unregisterPreviewReceiver only
     * calls unregisterReceiver after a registration.
     */
    private boolean receiverRegistered = false;

    private void registerPreviewReceiver() {
        if (isViewReady()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("fs.action.doc.preview.result");
            // Only this app sends it; from Android 13 a dynamic receiver must say so.
            if (Build.VERSION.SDK_INT >= 33) {
                view.getViewContext().registerReceiver(previewResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                view.getViewContext().registerReceiver(previewResultReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    private void unregisterPreviewReceiver() {
        // Skipped when the view is not ready, so the receiver stays registered if the context is
        // already gone.
        if (isViewReady() && receiverRegistered) {
            view.getViewContext().unregisterReceiver(previewResultReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * A broadcast whose SourceActivityId matches this presenter's tag is handled as a document
     * reader result. A missing extra reads as 0, which matches only when the tag itself is 0.
     */
    private BroadcastReceiver previewResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("fs.action.doc.preview.result".equals(intent.getAction())) {
                int sourceActivityId = intent.getIntExtra("SourceActivityId", 0);
                FCLog.d("CourseDetailPresenterImpl", "BroadcastReceiver, ACTION_PREVIEW_RESULT, sourceActivityId = " + sourceActivityId);
                if (sourceActivityId == CourseDetailPresenterImpl.this.sourceActivityId) {
                    onActivityResult(100, TrainHelperDocViewActivity.RESULT_CODE_DOC_VIEW, intent);
                }
            }
        }
    };

    /**
     * Sends a like request for the thumbs-up icon and a favorite request for the store icon; other
     * ids do nothing.
     */
    private void sendIconInfo(boolean add, int type, int trainId) {
        FCLog.d("CourseDetailPresenterImpl", "sendInfo2Server");
        switch (type) {
            case R.id.thumbs_up_icon: {
                sendApprove(trainId, add);
                break;
            }
            case R.id.store_icon: {
                sendFavor(trainId, add);
                break;
            }
            default:
        }
    }

    /**
     * The share icon is shown only when the server returns at least one share button. Errors other
     * than an upgrade alert are not shown.
     */
    private void loadShareVisibility() {
        CourseDetail detail = model.getCourseDetail();
        if (detail != null) {
            TrainHelperWebApiUtil.getShareCourse(detail.id, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams(), new TrainhelperHttpCallback<GetShareResult>() {
                @Override
                public void onSuccess(GetShareResult result) {
                    onShareButtonsLoaded(result);
                }

                public void onShareButtonsLoaded(GetShareResult result) {
                    ArrayList<ShareButton> buttons = result.shareButtonList;
                    boolean isShared = buttons != null && buttons.size() >= 1;
                    if (isViewReady()) {
                        view.setViewVisibility(R.id.transmit_icon, isShared ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onError(CommonResult result) {
                    if (isViewReady() && FsUtils.isNeedUpgradeAlert(result)) {
                        view.showUpgradeDialog();
                    }
                }
            });
        }
    }

    /**
     * Loading dialog 6 is shown while the share data loads and removed on success or error.
     */
    private void shareCourse() {
        final CourseDetail detail = model.getCourseDetail();
        if (detail != null) {
            if (view != null) {
                view.showBaseCommonDialog(6);
            }
            TrainHelperWebApiUtil.getShareCourse(detail.id, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams(), new TrainhelperHttpCallback<GetShareResult>() {
                @Override
                public void onSuccess(GetShareResult result) {
                    onShareButtonsForShare(result);
                }

                public void onShareButtonsForShare(GetShareResult result) {
                    if (view != null) {
                        view.removeBaseCommonDialog(6);
                    }
                    Intent intent = new Intent();
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<ShareButton> shareButtonList = result.shareButtonList;
                    if (shareButtonList != null && shareButtonList.size() >= 1) {
                        for (ShareButton button : shareButtonList) {
                            // Empty or unknown action names add no label, so Labels can be empty
                            // even when buttons exist, and the share screen still opens.
                            if (TextUtils.isEmpty(button.actionName)) {
                            } else if (button.actionName.equals("weChat")) {
                                labels.add("微信好友");
                            } else if (button.actionName.equals("weTimeLine")) {
                                labels.add("微信朋友圈");
                            } else if (button.actionName.equals("fsChat")) {
                                labels.add("转发到企信");
                            } else if (button.actionName.equals("fsTimeLine")) {
                                labels.add("转发到分享");
                            }
                        }
                        intent.putExtra("Labels", labels);
                        ShareEntity entity = new ShareEntity();
                        // The title is the course name in book-title marks, after a fixed prefix.
                        entity.courseName = "【好课推荐】" + "《" + result.courseName + "》";
                        entity.courseProfile = result.courseProfile;
                        entity.coverInnerUrl = result.coverInnerMobUrl;
                        entity.coverOuterUrl = result.coverOuterMobUrl;
                        entity.courseInnerUrl = result.courseInnerUrl;
                        entity.courseOuterUrl = result.courseOuterUrl;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ShareEntity", entity);
                        intent.putExtras(bundle);

                        if (isViewReady()) {
                            // The share screen opens for request code 101 on the detail activity.
                            HostInterfaceManager.getThGoPage().go2ShareActivity((TrainHelperDetailActivity)view.getViewContext(), intent, 101);
                        }
                    } else if (isViewReady()) {
                        // No share buttons: the course cannot be shared and only a toast appears.
                        view.toastString("该课程不能分享");
                    }
                }

                @Override
                public void onError(CommonResult result) {
                    if (view != null) {
                        view.removeBaseCommonDialog(6);
                        view.toastString(result.getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * Order: the model supplies the sequence, the player resets, the UI and statistics refresh,
     * and then initCover, which may start an auto-learn after switchToNextCourseware.
     */
    private void updateCoursewareUI(CoursewareVo currentVo) {
        if (isViewReady()) {
            currentVo.sequence = model.getSequenceById(currentVo.id);
            videoPlayerPresenter.reset();

            view.initUI(currentVo);
            if (!model.isSpecialSource()) {
                loadStatistics(parseCourseId());
            }
            initCover(currentVo);
        }
    }

    /**
     * On success the icon and count change locally from the view's current state, not from the
     * reply: liked with 12 becomes unliked with 11, and not liked with 12 becomes liked with 13.
     */
    private void sendApprove(final int courseId, final boolean add) {
        TrainHelperWebApiUtil.approveCourse(courseId, add, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams(), new TrainhelperHttpCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                if (isViewReady()) {
                    boolean status_pre = view.getIconStatus(R.id.thumbs_up_icon);
                    view.setIconEnable(!status_pre, R.id.thumbs_up_icon);
                    int count_pre = view.getThumbsUpNum();
                    if (status_pre) {
                        count_pre--;
                    } else {
                        count_pre++;
                    }
                    view.setThumbsUpNum(formatCount(count_pre));
                    view.toastString(status_pre ? view.getViewContext().getString(R.string.toast_course_has_unliked) : view.getViewContext().getString(R.string.toast_course_has_liked));
                }
            }

            @Override
            public void onError(CommonResult result) {
                if (result != null && isViewReady()) {
                    view.toastString(result.getErrorMessage());
                }
            }

        });
    }

    /**
     * Like sendApprove but with no counter: only the store icon flips and a toast confirms.
     */
    private void sendFavor(final int courseId, boolean add) {
        TrainHelperWebApiUtil.favorCourse(courseId, add, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams(), new TrainhelperHttpCallback<CommonResult>() {

            @Override
            public void onSuccess(CommonResult result) {
                if (isViewReady()) {
                    boolean status_pre = view.getIconStatus(R.id.store_icon);
                    view.setIconEnable(!status_pre, R.id.store_icon);

                    view.toastString(status_pre ? view.getViewContext().getString(R.string.toast_course_has_unstored) : view.getViewContext().getString(R.string.toast_course_has_stored));
                }
            }

            @Override
            public void onError(CommonResult result) {
                if (result != null && isViewReady()) {
                    view.toastString(result.getErrorMessage());
                }
            }

        });
    }

    /**
     * Dialog id 6 is also used by shareCourse, so a fetch callback hiding its loading dialog
     * removes a share loading dialog as well.
     */
    private void showLoadingDialog() {
        if (view != null) {
            view.showBaseCommonDialog(6);
        }
    }

    private void hideLoadingDialog() {
        if (view != null) {
            view.removeBaseCommonDialog(6);
        }
    }
}
