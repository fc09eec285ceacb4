/*
 * Drives the training home screen. On attach it creates the shared ViewState and the model, adds
 * the course hall fragment as the first shown tab, loads the app name and the H5 URL, and starts
 * watching the network. Tab clicks swap which fragment is shown in fl_content and create the task
 * and mine fragments on first use. Each click records the shown fragment in state.fragment, which
 * every tab handler compares against to ignore a repeat click. backPressedListener holds the
 * current tab fragment that gets first claim on back presses. attachView must come before the
 * other calls, since most handlers read state without a null check.
 */
package com.sybefen.plugin.trainhelper.business.homepage;

import android.content.Intent;
import android.view.View;

import com.mibetra.fs.pluginapi.trainhelper.H5UrlUtils;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.GetTaskNumResult;
import com.sybefen.plugin.trainhelper.beans.UrlResult;
import com.sybefen.plugin.trainhelper.business.courselist.TrainHelperCourseHallFragment;
import com.sybefen.plugin.trainhelper.business.courselist.TrainHelperSearchActivity;
import com.sybefen.plugin.trainhelper.business.material.fragment.TrainHelperMaterialFragment;
import com.sybefen.plugin.trainhelper.business.mypage.TrainHelperMineFragment;
import com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache.TrainHelperOfflineCacheActivity;
import com.sybefen.plugin.trainhelper.business.task.TrainHelperTaskFragment;
import com.sybefen.plugin.trainhelper.interfaces.BackPressedListener;
import com.sybefen.plugin.trainhelper.interfaces.IWebApiCallBack;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.stat_engine.StatEngine;
import com.lidroid.xutils.net.FSNetObserver;

/**
 * 首页逻辑
 */
public class TrainHelperHomePresenterImpl implements TrainHelperHomeContract.ITrainHelperHomePresenter {

    /**
     * Holds the fragment instances and which one is shown. It is created in start and nulled in
     * releaseState, so handlers that read it must run between attachView and release.
     */
    TrainHelperHomeContract.ViewState state;
    TrainHelperHomeContract.ITrainHelperHomeView view;
    TrainHelperHomeContract.ITrainHelperHomeModel model;

    @Override
    public void attachView(TrainHelperHomeContract.ITrainHelperHomeView view) {
        // The view is stored before start runs, because start's isViewAttached checks and fragment
        // adds go through it.
        this.view = view;
        start();
    }

    @Override
    public void release() {
        // State is cleared while the view is still set, so releaseState can stop network
        // observation through it before view becomes null.
        releaseState();
        view = null;
        backPressedListener = null;
    }

    @Override
    public void resume() {
        // The task fragment is notified only when it is the current tab, but the task count is
        // refreshed on every resume whatever tab is shown.
        if (state.fragment == state.taskFragment) {
            state.taskFragment.onHiddenChanged(true);
        }
        loadTaskNum();
    }

    /**
     * 重置加载状态
     */
    @Override
    public void onVideoFinished() {
        // Only resets the flag; no reload is started from here.
        state.loaded = false;
    }


    //返回按下事件回调

    private BackPressedListener backPressedListener;

    @Override
    public boolean handleBackPressed() {
        // The material fragment, held in its own layout_material container, is asked first, then
        // the current tab's listener. Returning false leaves the back press to the caller.
        if (state.materialFragment != null) {
            if (state.materialFragment.onBackPressed()) return true;
        }
        if (backPressedListener != null) {
            if (backPressedListener.onBackPressed()) return true;
        }
        return false;
    }


    //顶部tab点击事件
    @Override
    public void onBackClick() {
        // The top back button lets the tab listener consume the press first, and only otherwise
        // finishes the screen. Unlike handleBackPressed, the material fragment is not asked.
        if (backPressedListener != null) {
            if (backPressedListener.onBackPressed()) return;
        }
        if (isViewAttached()) {
            view.selfFinish();
        }
    }

    @Override
    public void onSearchClick() {
        if (isViewAttached()) {
            StatEngine.tick("TA_app_search");
            Intent intent = new Intent(view.getViewContext(), TrainHelperSearchActivity.class);
            view.getViewContext().startActivity(intent);
        }
    }

    //底行tab点击事件
    @Override
    public void onCourseHallClick(View tab) {
        // The course hall fragment is created in start, so it is never added here. The listener is
        // cleared because this tab never registers for back presses, and the top-right action that
        // the task and mine tabs remove is put back.
        if (state.fragment != state.courseHallFragment) {
            backPressedListener = null;
            if (isViewAttached()) {
                view.setTopRightAction();
                view.hideFragment(state.fragment);
                view.showFragment(state.courseHallFragment);
                view.setLastCheckedTagSelected(false);
                view.setViewSelected(tab, true);
            }
            // Updated even without an attached view, unlike the task and mine handlers, which
            // switch state.fragment only inside their attached check.
            state.fragment = state.courseHallFragment;
        }
    }

    @Override
    public void onTaskClick(View tab) {
        if (state.fragment != state.taskFragment) {
            // An existing task fragment is notified and the badge count refreshed before it is
            // shown. On the first click the fragment is only created, and no count is loaded here.
            if (state.taskFragment != null) {
                state.taskFragment.onHiddenChanged(true);
                //检测是否有新任务
                loadTaskNum();
            }
            // Created once and then reused on later clicks.
            if (state.taskFragment == null) {
                state.taskFragment = new TrainHelperTaskFragment();
                if (isViewAttached()) {
                    view.addFragment(state.taskFragment, R.id.fl_content);
                }
            }
            if (isViewAttached()) {
                view.setLastCheckedTagSelected(false);
                view.setViewSelected(tab, true);
                view.hideFragment(state.fragment);
                view.showFragment(state.taskFragment);
                state.fragment = state.taskFragment;
                // While this tab is current, back presses reach the task fragment first through
                // handleBackPressed and onBackClick.
                backPressedListener = state.taskFragment;
                view.removeTopRightAction();
            }
        }
    }

    @Override
    public void onMineClick(View tab) {
        if (state.fragment != state.mineFragment) {
            // Created and added on the first click only; later clicks just show it again.
            if (state.mineFragment == null) {
                state.mineFragment = new TrainHelperMineFragment();
                if (isViewAttached()) {
                    view.addFragment(state.mineFragment, R.id.fl_content);
                }
            }
            if (isViewAttached()) {
                view.setLastCheckedTagSelected(false);
                view.setViewSelected(tab, true);
                view.removeTopRightAction();
                backPressedListener = state.mineFragment;
                view.hideFragment(state.fragment);
                view.showFragment(state.mineFragment);
                state.fragment = state.mineFragment;
            }
        }
    }

    @Override
    public void onAddClick() {
        // The material fragment is never hidden by tab switches and does not change
        // state.fragment. The first click adds it, and later clicks show it again.
        showMaterialFragment();
    }

    @Override
    public void onOfflineCacheClick() {
        if (isViewAttached()) {
            TrainHelperOfflineCacheActivity.startTrainHelperOfflineCacheActivity(view.getViewContext(), 0, "", 0);
        }
    }

    @Override
    public void onNetChanged(FSNetObserver.NetAction netAction) {
        if (isViewAttached()) {
            // The tip appears while the network is unavailable and is hidden when the network
            // returns.
            view.showNetTip(!netAction.isAvailable());
        }
    }

    /**
     * Order matters: state and model must exist before initCourseHallTab writes state and
     * loadInitialData calls the model. release does not clear model, so a later attach reuses it
     * and sets its presenter again.
     */
    private void start() {
        if (isViewAttached()) {
            TrainHelperUtil.init(view.getViewContext());
        }
        if (state == null) {
            state = new TrainHelperHomeContract.ViewState();
        }
        if (model == null) {
            model = new TrainHelperHomeModelImpl();
        }
        model.setPresenter(this);
        initCourseHallTab();
        loadInitialData();
        if (view != null) view.startObserverNetChange();
    }

    private void releaseState() {
        if (state != null) {
            state.fragment = null;
            state.courseHallFragment = null;
            state.materialFragment = null;
            state.mineFragment = null;
            state.taskFragment = null;
        }
        state = null;
        // Network observation stops only if the view is still set, which release guarantees by
        // calling this first.
        if (view != null) view.finishObserverNetChange();
    }

    private boolean isViewAttached() {
        // Both the view and its context are required. A view whose context is gone counts as
        // detached, so callbacks arriving late do nothing.
        return view != null && view.getViewContext() != null;
    }

    //加载初始数据
    private void loadInitialData() {
        if (isViewAttached()) {
            //从Intent中获取App名称
            String appName = view.getIntent().getStringExtra("appName");
            view.setPluginAppName(appName);
        }
        // moveFiles runs before the H5 URL request is started.
        model.moveFiles();
        loadH5Url();
    }

    private void loadTaskNum() {
        if (model != null) {
            model.getTaskNum(new IWebApiCallBack() {
                @Override
                public void onStart() {

                }

                // The task count arrives as a GetTaskNumResult.
                @Override
                public void onSuccess(Object o) {
                    // If the view is gone when the count arrives, the count is dropped.
                    if (o != null && o instanceof GetTaskNumResult && isViewAttached()) {
                        int taskCount = ((GetTaskNumResult) o).count;
                        view.setTaskNum(taskCount);
                    }
                }

                @Override
                public void onError(CommonResult result) {
                    // Errors with a null result are not shown.
                    if (result != null && isViewAttached()) {
                        view.toastString(result.getErrorMessage());
                    }
                }
            });
        }
    }

    private void loadH5Url() {
        if (model != null) {
            // onStart shows dialog 6 as a loading indicator. Both other callbacks remove it, so
            // each request should end in one of them.
            model.getUrl(new IWebApiCallBack() {
                @Override
                public void onStart() {
                    if (isViewAttached()) {
                        view.showBaseCommonDialog(6);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    // If the view detached before the reply, the dialog is not removed and the URL
                    // is not stored.
                    if (isViewAttached()) {
                        view.removeBaseCommonDialog(6);
                        if (o != null && o instanceof UrlResult) {
                            // The URL is written both to the activity's static field and to
                            // H5UrlUtils, so readers of either see the same value.
                            TrainHelperHomeActivity.sH5Url = ((UrlResult) o).url;
                            H5UrlUtils.setH5Url(((UrlResult) o).url);

                        }
                    }
                }

                @Override
                public void onError(CommonResult result) {
                    if (isViewAttached()) {
                        view.removeBaseCommonDialog(6);
                        // A null result puts the text "null" into the toast message.
                        view.toastString("getH5Url fail：" + (result != null ? result.getErrorMessage() : "null"));
                    }
                }
            });
        }
    }


    private void initCourseHallTab() {
        //初始化课程大厅tab
        state.courseHallFragment = new TrainHelperCourseHallFragment();
        if (isViewAttached()) {
            view.addFragment(state.courseHallFragment, R.id.fl_content);
            view.setTopRightAction();
        }
        view.setViewSelected(null, true);
        // Marking course hall as current makes a later click on its tab a no-op.
        state.fragment = state.courseHallFragment;
    }


    private void showMaterialFragment() {
        // The material fragment is placed in layout_material rather than fl_content, so it sits
        // apart from the tab fragments.
        if (state.materialFragment == null) {
            state.materialFragment = new TrainHelperMaterialFragment();
            if (isViewAttached()) {
                view.addFragment(state.materialFragment, R.id.layout_material);
            }
        } else {
            if (isViewAttached()) {
                view.showFragment(state.materialFragment);
            }
        }
    }


}
