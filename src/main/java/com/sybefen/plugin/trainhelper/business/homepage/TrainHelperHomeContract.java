/*
 * Contract that ties the home screen's view, presenter and model together. The activity implements
 * ITrainHelperHomeView and forwards taps and lifecycle events to an ITrainHelperHomePresenter. An
 * ITrainHelperHomeModel fetches the task count and a URL and moves files, reporting through
 * IWebApiCallBack. ViewState groups the load flag and the tab fragments a presenter can keep
 * between calls.
 */
package com.sybefen.plugin.trainhelper.business.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sybefen.plugin.trainhelper.business.courselist.TrainHelperCourseHallFragment;
import com.sybefen.plugin.trainhelper.business.material.fragment.TrainHelperMaterialFragment;
import com.sybefen.plugin.trainhelper.business.mypage.TrainHelperMineFragment;
import com.sybefen.plugin.trainhelper.business.task.TrainHelperTaskFragment;
import com.sybefen.plugin.trainhelper.interfaces.IWebApiCallBack;
import com.lidroid.xutils.net.FSNetObserver;

public class TrainHelperHomeContract {

    public static class ViewState {
        /**
         * Starts false for each new state.
         */
        public boolean loaded = false;
        /**
         * Fragment currently on screen, kept apart from the per-tab references below.
         */
        public Fragment fragment;
        //默认是在课程大厅界面
        public TrainHelperCourseHallFragment courseHallFragment;
        //任务界面
        public TrainHelperTaskFragment taskFragment;
        public TrainHelperMineFragment mineFragment;
        public TrainHelperMaterialFragment materialFragment;
    }

    public interface ITrainHelperHomePresenter {
        void resume();

        void onNetChanged(FSNetObserver.NetAction netAction);

        void release();

        void onTaskClick(View v);

        void onCourseHallClick(View v);

        void attachView(ITrainHelperHomeView view);

        void onMineClick(View v);

        void onBackClick();

        /**
         * Returning true means back was consumed, and the activity then skips its default
         * handling.
         */
        boolean handleBackPressed();

        void onVideoFinished();

        void onSearchClick();

        void onAddClick();

        /**
         * 显示本地离线缓存按钮显示时，点击查看离线数据
         */
        void onOfflineCacheClick();
    }


    public interface ITrainHelperHomeView {
        void selfFinish();

        void startObserverNetChange();

        void finishObserverNetChange();

        /**
         * The activity shows its tip bar when this is true and hides it otherwise.
         */
        void showNetTip(boolean isOffLine);

        void addFragment(Fragment fragmentNeedToShow, int fragment_container);

        void hideFragment(Fragment fragmentNeedToHide);

        Context getViewContext();

        void toastString(String msg);

        void setPluginAppName(String appName);

        void setTaskNum(int taskNum);

        void setViewSelected(View view, boolean isSelect);

        void setLastCheckedTagSelected(boolean isSelect);

        void setTopRightAction();

        void removeTopRightAction();

        void showFragment(Fragment fragment);

        void showBaseCommonDialog(int id);

        void removeBaseCommonDialog(int id);

        /**
         * Same signature as Activity.getIntent, so an activity satisfies it without extra code.
         */
        Intent getIntent();
    }


    public interface ITrainHelperHomeModel {
        void setPresenter(ITrainHelperHomePresenter presenter);

        /**
         * 获取任务数量
         */
        void getTaskNum(final IWebApiCallBack callBack);

        /**
         * 移动文件
         */
        void moveFiles();

        /**
         * 获取URL
         */
        void getUrl(IWebApiCallBack callBack);
    }
}
