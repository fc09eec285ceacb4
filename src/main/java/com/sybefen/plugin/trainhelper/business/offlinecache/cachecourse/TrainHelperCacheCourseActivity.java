/*
 * Activity for choosing and caching a course's coursewares: it holds the list, a cache-all button,
 * a button to the cached-course screen, a free-storage line and a badge with the count of running
 * tasks. It builds its views before creating CacheCoursePresenterImpl, which on attach fills the
 * list and then calls back into this view. Each callback that can come from a background or HTTP
 * thread runs its UI work through runOnUiThread. The download animation flies the tapped item's
 * image to the task badge and hands an end callback back to the presenter.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.cachecourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okserver.download.DownloadManager;
import com.mibetra.fs.common_utils.ToastUtils;
import com.mibetra.fs.dialogs.CommonDialog;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CourseDetail;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseActivity;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.utils.AnimationUtil;
import com.sybefen.plugin.trainhelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 课程的缓存界面，包含课程列表，类似微盘缓存界面
 */
public class TrainHelperCacheCourseActivity extends OfflineCacheBaseActivity implements CacheCourseContract.ICacheCourseView {
    private final String TAG = "TrainHelperCacheCourseActivity";
    //弹出框
    private CommonDialog courseNeedPayDialog;

    private RelativeLayout mRootLayout;
    private TextView mTvAvailableStorage; //最上方显示的有效空间和当前缓存个数
    private TextView mTvCacheAll;//全部缓存按钮
    private RelativeLayout mLLCachedCourse; //底部的课程缓存按钮
    private TextView mTvCachingNum; //当前正在缓存的课程个数


    private Point mDisplaySize; //屏幕大小像素

    /**
     * Puts the source type, ea, train type, course detail and extend params into the intent;
     * FLAG_ACTIVITY_CLEAR_TOP means an instance already in the task is brought forward with the
     * activities above it cleared.
     */
    public static void startTrainHelperCacheCourseActivity(Context context, int trainHelperSourceType, String ea, int trainType, CourseDetail courseDetail, String extendParams) {
        Intent intent = new Intent(context, TrainHelperCacheCourseActivity.class);
        intent.putExtra("trainHelperSourceType", trainHelperSourceType);
        intent.putExtra("ea", ea);
        intent.putExtra("trainType", trainType);
        intent.putExtra("video_cache_course", courseDetail);
        intent.putExtra("extendParamsMap", extendParams);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before initView looks views up, and initView must
        // run before initPresenter, because attaching the presenter at once builds the adapter and
        // calls setListViewAdapter.
        setContentView(R.layout.activity_trainhelper_cachecourse_new);
        initContext();
        initView();
        initPresenter();
        bindEvents();
    }

    @Override
    public void initContext() {
        mContext = this;
    }

    @Override
    public void initPresenter() {
        mPresenter = new CacheCoursePresenterImpl();
        mPresenter.attachView(this);
    }

    @Override
    protected void bindEvents() {
        // The buttons only forward to the presenter, which must already exist when they are
        // clicked.
        mTvCacheAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.startAll();
            }
        });

        mLLCachedCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CacheCourseContract.ICacheCoursePresenter)mPresenter).openOfflineCacheScreen();
            }
        });
    }

    @Override
    protected void initView() {
        // The screen size is read once here and later gives the middle point of the fly
        // animation's path.
        mDisplaySize = ViewUtils.getScreenSize(this);

        //标题栏初始化
        initTitleCommon();
        mCommonTitleView.setMiddleText("选课缓存");
        mCommonTitleView.addLeftAction("返回", R.drawable.btn_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        //主体内容初始化
        mListView = (ListView) findViewById(R.id.list_content);

        //底部布局初始化
        mTvCacheAll = (TextView) findViewById(R.id.tv_cache_all);
        mLLCachedCourse = (RelativeLayout) findViewById(R.id.ll_cached_course);
        mTvCachingNum = (TextView) findViewById(R.id.tv_cache_num);
        mTvAvailableStorage = (TextView) findViewById(R.id.tv_available_storage);
    }

    /**
     * 剔除掉所有无法下载的课件
     *
     * @param coursewares
     * @return
     */
    private ArrayList<CoursewareVo> removeUnableDownloadCourse(ArrayList<CoursewareVo> coursewares) {
        // Mutates the given list in place: entries with offlineCache equal to 0 are removed, while
        // null entries are kept. Example: [a(1), b(0), null] becomes [a, null]. A null or empty
        // input returns a new empty list.
        if (coursewares != null && coursewares.size() > 0) {
            Iterator<CoursewareVo> iterator = coursewares.iterator();
            while (iterator.hasNext()) {
                CoursewareVo courseware = iterator.next();
                if (null != courseware && courseware.offlineCache == 0)
                    iterator.remove();
            }
        } else {
            coursewares = new ArrayList<>();
        }
        return coursewares;
    }


    @Override
    public void updateStorageSizePb(final String text, final OfflineCacheBaseContract.CacheDownloadState downloadState, final long freeSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvAvailableStorage.setText(text);
                mTvAvailableStorage.setVisibility(View.VISIBLE);
                // The badge shows the count up to 99, so 5 reads "5" and 120 reads "..."; a count
                // of 0 hides it with INVISIBLE, which keeps its layout space.
                mTvCachingNum.setText(downloadState.taskCount > 99 ? "..." : "" + downloadState.taskCount);
                mTvCachingNum.setVisibility(downloadState.taskCount > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void toastVideoDownloadState(final int state) {
        // Runs on the UI thread because the presenter calls this from the disk IO pool.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case DownloadManager.NONE:
                        ToastUtils.show(getString(R.string.toast_course_has_not_download));
                        break;
                    case DownloadManager.WAITING:
                        ToastUtils.show(getString(R.string.toast_course_is_waiting_for_download));
                        break;
                    case DownloadManager.DOWNLOADING:
                        ToastUtils.show(getString(R.string.toast_course_is_downloading));
                        break;
                    case DownloadManager.PAUSE:
                        ToastUtils.show(getString(R.string.toast_course_download_paused));
                        break;
                    case DownloadManager.FINISH:
                        ToastUtils.show(getString(R.string.toast_course_download_succeed));
                        break;
                    case DownloadManager.ERROR:
                        ToastUtils.show(getString(R.string.toast_course_download_failed));
                        break;
                    // The default branch covers state -1, which the presenter sends when the
                    // courseware is already cached on disk.
                    default:
                        ToastUtils.show(getString(R.string.toast_course_has_cached));
                        break;
                }
            }
        });
    }

    /**
     * 播放小球动画
     *
     * @param starView
     * @param callback
     */
    @Override
    public void playBazelAnimation(final View starView, final AnimationUtil.AnimTraceCallback callback) {
        // A null start view plays nothing and never calls the callback, so the presenter's pending
        // download never starts.
        if (starView != null) {
            // The middle point of the path is three quarters across and halfway down the screen,
            // e.g. (810, 960) on a 1080x1920 display; the start view must be an ImageView for the
            // cast, and the badge is the target.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        /* 2.start the point animation */
                    AnimationUtil.animateFlyToView(context,
                            mRootLayout,
                            (ImageView) starView,
                            mTvCachingNum,
                            new PointF(mDisplaySize.x * 3.0f / 4.0f,
                                    mDisplaySize.y * 1.0f / 2.0f),
                            callback);
                }
            });
        }
    }

    /**
     * 付费课程时长不够 dialog提示框
     *
     * @param tip
     */
    @Override
    public void showPaidCourseTimeCostOutDialog(final String tip, final OfflineCacheBaseContract.OnDialogButtonClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built only when none exists or the last one is closed, so
                // repeated errors while one is showing do not stack dialogs.
                if (courseNeedPayDialog == null || !courseNeedPayDialog.isShowing()) {
                    courseNeedPayDialog = new CommonDialog(mContext);
                    courseNeedPayDialog.setEnterText("知道了");
                    courseNeedPayDialog.setType(2);
                    courseNeedPayDialog.setContent(tip);
                    courseNeedPayDialog.setCanceledOnTouchOutside(false);//点击周围不取消
                    courseNeedPayDialog.setListener(new CommonDialog.myDiaLogListener() {
                        @Override
                        public void onButtonClick(View view) {
                            // Only the enter button is handled; it closes the dialog and calls the
                            // listener if one was given.
                            if (view.getId() == R.id.button_mydialog_enter) {
                                courseNeedPayDialog.dismiss();
                                if (listener != null)
                                    listener.onConfirm();
                            }
                        }
                    });
                    courseNeedPayDialog.show();
                }
            }
        });
    }

}
