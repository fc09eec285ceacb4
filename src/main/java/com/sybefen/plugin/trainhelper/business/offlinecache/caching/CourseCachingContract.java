/*
 * Declares the view, presenter and model interfaces for the in-progress course cache screen, each
 * extending its base offline-cache counterpart; the presenter adds bulk resume and pause, the
 * model adds lookup of a courseware by position.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.caching;

import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;

public class CourseCachingContract {

    public interface ICourseCachingView extends OfflineCacheBaseContract.IOfflineView {

    }

    public interface ICourseCachingPresenter extends OfflineCacheBaseContract.IOfflinePresenter {
        void resumeAll();

        void pauseAll();
    }

    public interface ICourseCachingModel extends OfflineCacheBaseContract.IOfflineModel {
        CoursewareVo getCourseware(int position);
    }

}
