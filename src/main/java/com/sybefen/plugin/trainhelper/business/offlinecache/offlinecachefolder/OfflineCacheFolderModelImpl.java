/*
 * Keeps the coursewares of one course, received through the intent, and serves them by position to
 * the folder presenter. The list is filled once by parseIntent and shrunk only by
 * deleteCheckedItems, while setAllChecked and the adapter work on the check flags of the same
 * objects.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.offlinecachefolder;

import android.content.Intent;

import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseModel;
import com.sybefen.plugin.trainhelper.threadmanager.DiskIOThreadPool;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the coursewares handed in by the offline list ("data_courseware_list"); the adapter shows
 * this same list instance.
 */
public class OfflineCacheFolderModelImpl extends OfflineCacheBaseModel implements OfflineCacheFolderContract.IOfflineCacheFolderModel {

    /**
     * Never reassigned, only cleared and refilled, so the adapter that received it through getItem
     * keeps showing the current contents.
     */
    private ArrayList<CoursewareVo> coursewareList = new ArrayList<>();

    @Override
    public Object getItem() {
        return coursewareList;
    }

    @Override
    public void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // A missing extra leaves the list and the base source type as they were; an empty one
        // clears the list but keeps the source type.
        if (intent != null && intent.getSerializableExtra("data_courseware_list") != null) {
            coursewareList.clear();
            coursewareList.addAll((ArrayList<CoursewareVo>) intent.getSerializableExtra("data_courseware_list"));
            if (coursewareList.size() > 0) {
                sourceType = coursewareList.get(0).sourceType;
            }
        }
    }

    @Override
    public CoursewareVo getCourseware(int position) {
        // With 3 items, positions 0 to 2 return items, while both -1 and 3 return null.
        return position >= 0 && position < coursewareList.size() ? coursewareList.get(position) : null;
    }

    @Override
    public void setAllChecked(boolean checked) {
        for (CoursewareVo courseware : coursewareList) {
            courseware.isCheck = checked;
        }
    }

    @Override
    public void selectItemAt(int position) {
        CoursewareVo courseware = getCourseware(position);
        // Nothing happens before attachPresenter has been called.
        if (courseware != null && presenter != null) {
            presenter.onCoursewareSelected(courseware);
        }
    }

    /**
     * Takes the checked coursewares out of the list, then deletes their files on the disk pool;
     * the callback gets the number deleted.
     */
    @Override
    public void deleteCheckedItems(final OfflineCacheBaseContract.IDiskInfoHandleCallBack callBack) {
        final ArrayList<CoursewareVo> toBeDeleted = new ArrayList<>();
        // iterator.remove drops items while walking the list, without the
        // ConcurrentModificationException that a list remove would raise. The list shrinks on the
        // calling thread at once, and only the file work moves to the pool. Example: 5 items with
        // 2 checked leave 3, and the callback, on a pool thread, gets 2.
        for (Iterator<CoursewareVo> iterator = coursewareList.iterator(); iterator.hasNext(); ) {
            CoursewareVo courseware = iterator.next();
            if (courseware.isCheck) {
                toBeDeleted.add(courseware);
                iterator.remove();
            }
        }
        DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for (CoursewareVo courseware : toBeDeleted) {
                    VideoCacheUtils.removeCachedCourseware(courseware);
                }
                if (callBack != null) {
                    callBack.onInfoLoaded(toBeDeleted.size());
                }
            }
        });
    }
}
