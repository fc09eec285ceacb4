/*
 * Gives the folder screen the base view and presenter contracts unchanged; only the model adds a
 * positional lookup, which the presenter uses to find the courseware to play when a row is tapped
 * outside edit mode.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.offlinecachefolder;

import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;

/**
 * Contract of the folder screen: the cached coursewares of one course.
 */
public class OfflineCacheFolderContract {

    public interface IOfflineCacheFolderView extends OfflineCacheBaseContract.IOfflineView {
    }

    public interface IOfflineCacheFolderPresenter extends OfflineCacheBaseContract.IOfflinePresenter {
    }

    public interface IOfflineCacheFolderModel extends OfflineCacheBaseContract.IOfflineModel {
        /**
         * Null when the position is outside the list.
         */
        CoursewareVo getCourseware(int position);
    }
}
