/*
 * Home screen of the training helper, built as the passive view of a presenter. onCreate binds the
 * views and click listeners first and only then attaches a TrainHelperHomePresenterImpl, so every
 * listener checks the presenter for null. Taps, back presses, resume, destroy and network changes
 * are all forwarded to the presenter. The presenter calls back through the ITrainHelperHomeView
 * methods to add, show and hide tab fragments, mark the selected tab, set the title and task
 * badge, toggle the offline tip, and manage dialogs. playVideo shows a full overlay video and
 * reports its end or failure to the presenter.
 */
package com.sybefen.plugin.trainhelper.business.homepage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.business.Operation.TrainhelperOperationController;
import com.sybefen.plugin.trainhelper.business.material.fragment.TrainHelperMaterialFragment;
import com.mibetra.fs.common_utils.ToastUtils;
import com.lidroid.xutils.net.FSNetObserver;
import com.lidroid.xutils.util.FSNetUtils;

import java.io.File;

/**
 * 培训助手首页
 */
public class TrainHelperHomeActivity extends BaseActivity implements View.OnClickListener,
        TrainHelperHomeContract.ITrainHelperHomeView {
    /**
     * Static, so the resolved app name is reachable without this instance; it is set by
     * setPluginAppName.
     */
    public static String sAppName;
    public static String sH5Url = "5.6";//h5页的版本号
    public static int sEmbed = 1;//是否嵌入式
    private static final String TAG = "TrainHelperHomeActivity";
    private VideoView mVvVideo;
    private RelativeLayout mRlVideo;
    private LinearLayout mlayoutShowOfflineCache;
    private Context mContext;
    private ImageButton mBtnAdd;
    private RelativeLayout mRlTask;
    private TextView mTvTask;
    private TextView mTvCourseHall;
    private TextView mTvMine;
    private TextView mTvTaskNum;
    private TrainHelperHomeContract.ITrainHelperHomePresenter mPresenter;
    private FSNetObserver mFsNetObserver;
    private RelativeLayout mLayoutNetworkTip;
    /**
     * Tab last marked selected, so setLastCheckedTagSelected can toggle it without the presenter
     * tracking which one it was.
     */
    public TextView mLastCheckedTab;//上次点击的tab

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_helper_home_layout);
        initContext();
        initView();
        bindEvents();
        // Attached last, so all views and listeners exist before the presenter receives this view.
        initPresenter();
        TrainhelperOperationController.requestOperationMessage(this);

    }

    /**
     * 初始化View
     */
    private void initView() {
        initTitleCommon();
        mLayoutNetworkTip = (RelativeLayout) findViewById(R.id.layout_network_tip);
        mlayoutShowOfflineCache = (LinearLayout) findViewById(R.id.layout_show_offline_cache);
        mRlTask = (RelativeLayout) findViewById(R.id.rl_task);
        mTvTaskNum = (TextView) findViewById(R.id.tv_task_num);
        mTvCourseHall = (TextView) findViewById(R.id.tv_course_hall);
        mTvTask = (TextView) findViewById(R.id.tv_task);
        mTvMine = (TextView) findViewById(R.id.tv_mine);
        mBtnAdd = (ImageButton) findViewById(R.id.btn_add);
        mVvVideo = (VideoView) findViewById(R.id.vv_video);
        mRlVideo = (RelativeLayout) findViewById(R.id.rl_video);
    }

    private void bindEvents() {
        mCommonTitleView.setLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null)
                    mPresenter.onBackClick();
            }
        });
        mlayoutShowOfflineCache.setOnClickListener(this);
        mTvCourseHall.setOnClickListener(this);
        mTvTask.setOnClickListener(this);
        mTvMine.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mTvTaskNum.setOnClickListener(this);
        mRlTask.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.resume();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the task and mine tabs' web pages (replyCourse) wait for the host page's result
        for (Fragment tab : getSupportFragmentManager().getFragments()) {
            for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mPresenter != null) {
            // The presenter gets the first claim on back; only when it returns false does the
            // default back handling run.
            if (!mPresenter.handleBackPressed())
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_course_hall:
                //课程大厅
                if (mPresenter != null)
                    mPresenter.onCourseHallClick(v);
                break;
            // All three task views lead to the task tab, and the label itself is passed, so the
            // TextView cast in setViewSelected holds even when the RelativeLayout was tapped.
            case R.id.tv_task_num:
            case R.id.tv_task:
            case R.id.rl_task:
                //任务
                if (mPresenter != null)
                    mPresenter.onTaskClick(mTvTask);
                break;
            case R.id.tv_mine:
                //我的
                if (mPresenter != null)
                    mPresenter.onMineClick(v);
                break;
            case R.id.btn_add:
                //加号按钮
                if (mPresenter != null)
                    mPresenter.onAddClick();
                break;
            case R.id.layout_show_offline_cache:
                //点击显示离线提示按钮
                if (mPresenter != null)
                    mPresenter.onOfflineCacheClick();
                break;
        }

    }

    public void initContext() {
        mContext = this;
    }

    public void initPresenter(){
        mPresenter = new TrainHelperHomePresenterImpl();
        mPresenter.attachView(this);
    }

    @Override
    public Context getViewContext() {
        return mContext;
    }


    @Override
    public void selfFinish() {
        finish();

    }

    @Override
    public void startObserverNetChange() {
        if (mFsNetObserver == null) {
            // Built once and reused until finishObserverNetChange clears it; each network action
            // is forwarded to the presenter.
            mFsNetObserver = new FSNetObserver() {
                public void notify(NetAction netAction) {
                    mPresenter.onNetChanged(netAction);
                }
            };
        }
        FSNetUtils.getInstance().addObserver(mFsNetObserver);
    }

    @Override
    public void finishObserverNetChange() {
        FSNetUtils.getInstance().delObserver(mFsNetObserver);
        // Nulling it makes the next start build a new observer.
        mFsNetObserver = null;
    }

    @Override
    public void showNetTip(final boolean visible) {
        // Posted to the UI thread so the presenter can call it from any thread; true shows the tip
        // bar and false removes it from the layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutNetworkTip.setVisibility((visible ? View.VISIBLE : View.GONE));
            }
        });
    }

    public void showUpgradeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showForceUpgradeDialog();
            }
        });
    }


    /**
     * Each call returns a new uncommitted transaction that the caller must commit.
     */
    public FragmentTransaction getFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    @Override
    public void addFragment(Fragment fragmentNeedToShow, int fragment_container) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Does nothing when the fragment is null or the container id is not positive.
        if (ft != null && fragmentNeedToShow != null && fragment_container > 0) {
            ft.add(fragment_container, fragmentNeedToShow);
            ft.commit();
        }
    }

    @Override
    public void showFragment(Fragment fragmentNeedToShow) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (ft != null && fragmentNeedToShow != null) {
            ft.show(fragmentNeedToShow);
            ft.commit();
            // A show or hide transaction does not run the fragment's pause and resume callbacks,
            // so the material fragment is told directly; as commit is only scheduled, this call
            // runs before the transaction is applied.
            if (fragmentNeedToShow instanceof TrainHelperMaterialFragment)
                ((TrainHelperMaterialFragment) fragmentNeedToShow).show();
        }
    }

    @Override
    public void hideFragment(Fragment fragmentNeedToHide) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (ft != null && fragmentNeedToHide != null) {
            ft.hide(fragmentNeedToHide);
            ft.commit();
            if (fragmentNeedToHide instanceof TrainHelperMaterialFragment)
                ((TrainHelperMaterialFragment) fragmentNeedToHide).hide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void toastString(String msg) {
        // Null or empty messages are dropped, so no blank toast appears.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg);
        }
    }

    public void playVideo(final String url, final boolean deleteAfterPlay) {
        // An empty url is logged and returns before the video area is shown.
        if (TextUtils.isEmpty(url)) {
            FCLog.e(TAG, "error happens when play the video, url is null");
            return;
        }
        mRlVideo.setVisibility(View.VISIBLE);
        MediaController controller = null;
        // A null controller leaves the video without playback controls.
        mVvVideo.setMediaController(controller);
        // Failures while setting the source or starting are only logged; the listeners below are
        // still registered.
        try {
            mVvVideo.setVideoURI(Uri.parse(url));
            mVvVideo.start();
        } catch (Exception e) {
            FCLog.e(TAG, e.getMessage());
        }
        mVvVideo.requestFocus();
        mVvVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPresenter != null)
                    mPresenter.onVideoFinished();
                // The url doubles as a local file path here: with deleteAfterPlay set, that file
                // is removed after playback, while the error path below leaves it in place.
                if (deleteAfterPlay) {
                    File zipFile = new File(url);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                }

                mRlVideo.setVisibility(View.GONE);
                mRlVideo.removeAllViews();
            }
        });
        mVvVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mPresenter != null)
                    mPresenter.onVideoFinished();
                mRlVideo.setVisibility(View.GONE);
                mRlVideo.removeAllViews();
                // Returning false reports that this listener did not handle the error.
                return false;
            }
        });
    }

    @Override
    public void setPluginAppName(String appName) {
        // A null or empty name falls back to a fixed default title, which is also stored in
        // sAppName.
        if (!TextUtils.isEmpty(appName)) {
            mCommonTitleView.setMiddleText(appName);
            sAppName = appName;
        } else {
            mCommonTitleView.setMiddleText("培训助手");
            sAppName = "培训助手";
        }
    }

    @Override
    public void setTaskNum(int taskNum) {
        // Example: 5 shows "5", 150 shows "...", and 0 or less hides the badge.
        mTvTaskNum.setText(taskNum > 99 ? "..." : taskNum + "");
        mTvTaskNum.setVisibility(taskNum > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setViewSelected(View view, boolean isSelect) {
        // A null view means the course hall tab; any other view must be a TextView, because it is
        // stored as the last tab.
        if (view != null) {
            view.setSelected(isSelect);
            mLastCheckedTab = (TextView) view;
        } else {
            mTvCourseHall.setSelected(isSelect);
            mLastCheckedTab = mTvCourseHall;
        }
    }

    @Override
    public void setLastCheckedTagSelected(boolean isSelect) {
        if (mLastCheckedTab != null) {
            mLastCheckedTab.setSelected(isSelect);
        }
    }

    @Override
    public void setTopRightAction() {
        // Adds a search icon that asks the presenter to open search; removeTopRightAction clears
        // every right action again.
        mCommonTitleView.addRightAction(R.drawable.work_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.onSearchClick();
                }
            }
        });
    }

    @Override
    public void removeTopRightAction() {
        mCommonTitleView.removeRightActions();
    }

    @Override
    public void showBaseCommonDialog(final int id) {
        // Activity-managed dialogs identified by id, posted to the UI thread so the presenter can
        // call from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(id);
            }
        });
    }

    @Override
    public void removeBaseCommonDialog(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialog(id);
            }
        });
    }
}
