/*
 * Declares the view, presenter and model interfaces for the offline cache list, each extending its
 * counterpart in OfflineCacheBaseContract. The presenter relays folder pause state and name,
 * downloading and finished counts and the caching folder's download state from the model to the
 * view.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache;

import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;

import java.util.ArrayList;

public class OfflineCacheContract {

    public interface IOfflineCacheView extends OfflineCacheBaseContract.IOfflineView{

        void updateFolderStateAndName(boolean isFolderPaused,String name);

        void updateCachingStatus(int downingCount,int finishedCount);

        void updateCachingFolderView(OfflineCacheBaseContract.CacheDownloadState state);

        void hideCachingFolder();

        @Override
        void updateDeleteText(int count);
    }

    public interface IOfflineCachePresenter extends OfflineCacheBaseContract.IOfflinePresenter{
        void updateFolderStateAndName(boolean isFolderPaused, String name);
        /**
         * Called when a row's check state flips, so the presenter can move its selected count up
         * or down by one.
         */
        void onCheckedChanged(boolean isChecked);
        void openCachingScreen();
        void updateCachingFolderView(OfflineCacheBaseContract.CacheDownloadState state);
        void updateCachingStatus(int downingCount,int finishedCount);
    }

    public interface IOfflineCacheModel extends OfflineCacheBaseContract.IOfflineModel{


        /**
         * Returns the courseware group shown at the given list index, or null when no group
         * matches.
         */
        ArrayList<CoursewareVo> getCoursewareList(int index);



    }
}
