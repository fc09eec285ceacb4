/*
 * Groups the presenter, view and model interfaces of the course offline-cache screen, each
 * extending its counterpart in OfflineCacheBaseContract, plus a listener for the course-list
 * request. The model loads a course's courseware list, works out each item's cache state and
 * starts downloads, and the presenter passes download states and animations on to the view.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.cachecourse;

import android.view.View;

import com.sybefen.plugin.trainhelper.beans.CourseDetail;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.utils.AnimationUtil;

public class CacheCourseContract {
    public interface ICacheCoursePresenter extends OfflineCacheBaseContract.IOfflinePresenter {
        void openOfflineCacheScreen();


        /**
         * Receives DownloadManager state constants from the model, or -1 when downloadAll started
         * no download.
         */
        void showDownloadState(int what);


        void playAnimation(int itemPosition, View itemView);

        /**
         * 暂停下载
         */
        void pauseDownload(CoursewareVo coursewareVo);

        /**
         * 开始下载
         */
        void startDownload(CoursewareVo coursewareVo);
    }

    public interface ICacheCourseView extends OfflineCacheBaseContract.IOfflineView {
        void toastVideoDownloadState(int msgFlag);

        void playBazelAnimation(View pointView, AnimationUtil.AnimTraceCallback callback);

        void showPaidCourseTimeCostOutDialog(String message, OfflineCacheBaseContract.OnDialogButtonClickListener listener);
    }

    public interface ICacheCourseModel extends OfflineCacheBaseContract.IOfflineModel {
        /**
         * 加载课程列表
         */
        void loadCourseList(ICourseListDownloadListener downloadListener);


        CoursewareVo getCourseware(int position);


        CourseDetail getCourseDetail();

        /**
         * 下载所有视频
         */
        void downloadAll();


        void startDownload(CoursewareVo courseware);


        /**
         * When removeStale is true and the saved download belongs to another resource, the stale
         * task or cached file is also removed after the callback.
         */
        void checkCacheState(CoursewareVo courseware, boolean removeStale, final OfflineCacheBaseContract.IDiskInfoHandleCallBack callback);
    }

    /**
     * loadCourseList calls onStart before the request and then onSuccess or onFailure; onSuccess
     * also comes when the reply holds no coursewares.
     */
    public interface ICourseListDownloadListener {
        void onStart();

        void onSuccess();

        void onFailure();
    }
}
