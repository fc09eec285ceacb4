package com.sybefen.plugin.trainhelper.business.offlinecache.cachecourse;

import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;

/**
 * Refreshes storage and edit state, then reloads the finished videos that findCourseware searches.
 */
class CacheCourseModelImpl$1 implements Runnable {
    CacheCourseModelImpl model;

    @Override
    public void run() {
        model.updateStorageInfo();
        if (model.presenter2 != null) {
            model.presenter2.refreshEditState();
        }
        // Assigned after the refresh, so the refresh still sees the previous finished list.
        model.finishedVideos = VideoCacheUtils.listCoursewareBySourceType(model.sourceType);
    }

}
