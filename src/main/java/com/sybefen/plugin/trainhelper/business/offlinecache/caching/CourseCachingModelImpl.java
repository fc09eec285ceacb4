/*
 * Keeps a flat list of the coursewares still downloading, rebuilt from the inherited
 * downloadingVideos groups, and serves it to the presenter's adapter. Progress events from the
 * download subscriber trigger a full reload. A finish event passes the entry to the inherited
 * deleteVideo, then calls reloadDownloadingVideos, then reloads the list. Deleting checked items
 * first removes each item's download task, group entry and list entry on the calling thread, and
 * then deletes the cached files on the disk IO pool. A presenter must be attached for reloads to
 * refresh edit state and for deletes to run.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.caching;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.DownloadInfoSimple;
import com.sybefen.plugin.trainhelper.business.offlinecache.OfflineCacheDownloadManager;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseModel;
import com.sybefen.plugin.trainhelper.threadmanager.DiskIOThreadPool;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;
import com.lzy.okserver.download.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CourseCachingModelImpl extends OfflineCacheBaseModel implements CourseCachingContract.ICourseCachingModel {

    private static final String TAG = "CourseCachingModelImpl";

    /**
     * getItem returns this same instance, and the list is cleared and refilled in place rather
     * than reassigned.
     */
    private ArrayList<CoursewareVo> coursewareList = new ArrayList<>();


    @Override
    public Object getItem() {
        return coursewareList;
    }

    @Override
    public void reload() {
        // The flat list and edit state are refreshed before the base reload runs.
        refreshAll();
        super.reload();
    }

    private void refreshAll() {
        collectCoursewares();
        if (presenter != null) {
            presenter.refreshEditState();
        }
    }

    /**
     * Concatenates the groups in the map's key iteration order; for example, groups of 2 and 3
     * items give a list of 5.
     */
    private void collectCoursewares() {
        coursewareList.clear();
        if (downloadingVideos != null) {
            final Set<String> keys = downloadingVideos.keySet();
            for (String key : keys) {
                final List<CoursewareVo> videos = downloadingVideos.get(key);
                coursewareList.addAll(videos);
            }
        }
    }

    @Override
    public CoursewareVo getCourseware(int position) {
        // Returns null only when the list is empty; otherwise the position must be in range,
        // because ArrayList.get throws for any other value.
        if (coursewareList != null && coursewareList.size() > 0)
        return coursewareList.get(position);
        return null;
    }

    @Override
    public void setAllChecked(boolean allSelected) {
        if (coursewareList != null) {
            for (int i = 0; i < coursewareList.size(); i++) {
                final CoursewareVo cacheCourse = coursewareList.get(i);
                cacheCourse.isCheck = allSelected;
            }
        }
    }

    @Override
    public void deleteCheckedItems(final OfflineCacheBaseContract.IDiskInfoHandleCallBack callBack) {
        if (coursewareList == null || presenter == null || presenter.getContext() == null) {
            if (callBack != null) {
                callBack.onInfoFailed("context is null");
            }
            return;
        }
        // The cache directory is read here, on the calling thread, and captured for the pool tasks
        // below.
        final File cacheDir = presenter.getContext().getCacheDir();
        //未选择则跳过
        final List<CoursewareVo> toBeDeleted = new ArrayList<>();
        // The iterator's remove lets checked items leave the list during iteration; each one also
        // loses its download task, keyed by buildCacheKey, and its entries in every group.
        for (Iterator<CoursewareVo> iterator = coursewareList.iterator(); iterator.hasNext(); ) {
            CoursewareVo courseware = iterator.next();
            if (courseware.isCheck) {
                toBeDeleted.add(courseware);
                OfflineCacheDownloadManager.removeTaskByKey(TrainHelperUtil.buildCacheKey(courseware));
                removeFromGroups(courseware);
                iterator.remove();
            }
        }
        final int deleteNum = toBeDeleted.size();
        // When nothing is checked, the callback reports 0 at once and no disk work is queued.
        if (deleteNum == 0) {
            if (callBack != null) {
                callBack.onInfoLoaded(0);
            }
            return;
        }
        // Each deletion runs as its own pool task; only the task with the last index reports the
        // total, so with 3 items the task at position 2 calls onInfoLoaded(3).
        for (int i = 0; i < deleteNum; i++) {
            final CoursewareVo courseware = toBeDeleted.get(i);
            final int position = i;
            DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // 删除手机中的文件
                    if (presenter != null) {
                        // The cached JSON is deleted only while a presenter is attached;
                        // removeCachedCourseware below runs in every case.
                        final boolean result = VideoCacheUtils.deleteCachedJson(cacheDir, TrainHelperUtil.getFileNameFromUrl(courseware.ldURL), courseware.id);
                        FCLog.e(TAG, "file delete successful? : " + result);
                    }
                    VideoCacheUtils.removeCachedCourseware(courseware);
                    if (position == deleteNum - 1) {
                        if (callBack != null) {
                            callBack.onInfoLoaded(deleteNum);
                        }
                    }
                }
            });
        }
    }

    /**
     * Matches by id, so every entry with that id in any group is removed, whether or not it is the
     * same object.
     */
    private void removeFromGroups(CoursewareVo mDeletedCourseware) {
        if (downloadingVideos != null && mDeletedCourseware != null) {
            final Set<String> keys = downloadingVideos.keySet();
            for (String key : keys) {
                final List<CoursewareVo> courseList = downloadingVideos.get(key);
                for (Iterator<CoursewareVo> iterator = courseList.iterator(); iterator.hasNext(); ) {
                    CoursewareVo courseware = iterator.next();
                    if (courseware.id == mDeletedCourseware.id) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onTaskProgress(DownloadInfo downloadInfo) {
        // 文件大小发生变化回调
        final DownloadInfoSimple source = buildSimpleFromMemory(downloadInfo);
        // Reloads only when the event's source passes the base model's isMismatchedSource check.
        if (!isMismatchedSource(source)) {
            reload();
        }
    }

    @Override
    public void onTaskFinish(DownloadInfo downloadInfo) {
        // 文件下载完成回调
        final DownloadInfoSimple source = buildSimpleFromDisk(downloadInfo);
        // Chains three async steps: deleteVideo, then reloadDownloadingVideos, then reload. A
        // failure in the first step is only logged, and the reload is skipped if the presenter or
        // its context is gone.
        if (source != null) {
            FCLog.i(TAG, "----onFinish-----" + source.url);
            super.deleteVideo(source, new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
                @Override
                public void onInfoLoaded(Object obj) {
                    if (presenter != null && presenter.getContext() != null) {
                        reloadDownloadingVideos(presenter.getContext(), new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
                            @Override
                            public void onInfoLoaded(Object obj) {
                                reload();
                            }

                            @Override
                            public void onInfoFailed(String errCode) {

                            }
                        });
                    }
                }

                @Override
                public void onInfoFailed(String errCode) {
                    FCLog.i(TAG, "----handleTaskOnFinish failed-----errCode: " + errCode);
                }
            });
        }
    }

    @Override
    public void selectItemAt(int position) {
        // As in getCourseware, the position must be in range; the null check only covers null
        // entries.
        if (coursewareList != null && presenter != null && coursewareList.get(position) != null) {
            presenter.onCoursewareSelected(coursewareList.get(position));
        }
    }


}
