/*
 * Holds the offline cache data for one source type: it loads cached courseware from disk on a
 * single-thread disk pool, groups finished videos by course id into a map the list adapter reads,
 * and deletes checked groups or downloading tasks on a fixed disk pool. Rebuilding that map is
 * posted to the main looper, while counts and the callback run on the disk thread. Progress and
 * finish events from the presenter's download subscriber lead to reload, which reloads disk state
 * and then pushes caching counts, folder state and name, and storage info back to the presenter.
 * Presenter calls are skipped while no offline cache presenter is attached.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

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
import com.lzy.okserver.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OfflineCacheModelImpl extends OfflineCacheBaseModel implements OfflineCacheContract.IOfflineCacheModel {

    /**
     * Set when the attached presenter is the offline cache type and cleared when null is attached;
     * a non-null presenter of another type leaves the old value in place.
     */
    OfflineCacheContract.IOfflineCachePresenter offlineCachePresenter;
    /**
     * Main-looper handler, so that rebuildCoursewareMap changes coursewareMap on the main thread
     * even when a disk thread starts the reload.
     */
    private Handler mainHandler;

    @Override
    public void attachPresenter(OfflineCacheBaseContract.IOfflinePresenter presenter) {
        super.attachPresenter(presenter);
        if (presenter != null) {
            if (presenter instanceof OfflineCacheContract.IOfflineCachePresenter) {
                offlineCachePresenter = (OfflineCacheContract.IOfflineCachePresenter) presenter;
            }
        } else {
            offlineCachePresenter = null;
        }

    }

    public OfflineCacheModelImpl() {
        initHandler();
    }

    /**
     * Course id to that course's finished videos, in finishedVideos order. The field is never
     * reassigned, only cleared and refilled, so the map that getItem gave the adapter stays
     * current.
     */
    private ArrayMap<Integer, ArrayList<CoursewareVo>> coursewareMap = new ArrayMap<Integer, ArrayList<CoursewareVo>>();

    @Override
    public Object getItem() {
        // Returns the live map, not a copy; the adapter sees each rebuild.
        return coursewareMap;
    }


    private void initHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }



    @Override
    public void loadDiskInfo(Context context, final OfflineCacheBaseContract.IDiskInfoHandleCallBack callback) {

        // The cache dir is read on the caller's thread, before the work moves to the disk pool.
        final File cacheDir = context.getCacheDir();
        DiskIOThreadPool.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                VideoCacheUtils.clearEmployeeCache(cacheDir);

                // Downloading videos are keyed by a file name plus ".json", which is how
                // deleteDownloadingItems and refreshFolderStateAndName look them up from a task
                // URL.
                downloadingVideos = VideoCacheUtils.loadCoursewareMap(cacheDir, sourceType);
                finishedVideos = VideoCacheUtils.listCoursewareBySourceType(sourceType);
                // Runs between the two loads and the counting, so the counts below are taken after
                // it.
                moveCompletedVideos();
              // The number of downloading video groups; a null map gives 0.
              downloadState.downloadingCount = downloadingVideos != null ? downloadingVideos.size() : 0;

                downloadState.finishedCount = finishedVideos != null ? finishedVideos.size() : 0;
                // The rebuild is only posted here, so the callback below can run before the
                // grouped map has been refilled.
                rebuildCoursewareMap();
                if (callback != null) {
                    // Runs on the disk thread and receives the shared downloadState.
                    callback.onInfoLoaded(downloadState);
                }
            }
        });

    }

    @Override
    public ArrayList<CoursewareVo> getCoursewareList(int position) {
        ArrayList<CoursewareVo> coursewareList = null;
        Iterator<Integer> keys = coursewareMap.keySet().iterator();
        int key = 0;
        // Takes the position-th key (counting from 1); position 0 looks up key 0
        while (position > 0) {
            key = keys.next();
            position--;
        }

        coursewareList = coursewareMap.get(key);
        return coursewareList;
    }

    @Override
    public void setAllChecked(boolean isChecked) {
        if (finishedVideos != null) {
            for (int i = 0; i < finishedVideos.size(); i++) {
                finishedVideos.get(i).isCheck = isChecked;
            }
        }
    }

    @Override
    public void selectItemAt(int position) {
        if (coursewareMap==null) {
            return;
        }
        ArrayList<CoursewareVo> coursewareVos = getCoursewareList(position);
        if (coursewareVos!=null&&coursewareVos.size()>0) {
            CoursewareVo coursewareVo = coursewareVos.get(0);
            if (offlineCachePresenter!=null&&coursewareVo!=null) {
                offlineCachePresenter.onCoursewareSelected(coursewareVo);
            }
        }

    }

    @Override
    public void deleteCheckedItems(final OfflineCacheBaseContract.IDiskInfoHandleCallBack callBack) {

        Set<Integer> keySet = coursewareMap.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        final ArrayMap<Integer, ArrayList<CoursewareVo>> needDeleteMap = new ArrayMap<Integer, ArrayList<CoursewareVo>>();
        while (iterator.hasNext()) {
            Integer integer = iterator.next();
            ArrayList<CoursewareVo> coursewareVos = coursewareMap.get(integer);
            if (coursewareVos == null || coursewareVos.size() == 0) {
                continue;
            }
            CoursewareVo coursewareTmp = coursewareVos.get(0);
            if (coursewareTmp.isCheck) {
                // The first item's courseId equals the map key, since rebuildCoursewareMap groups
                // by courseId.
                needDeleteMap.put(coursewareTmp.courseId, coursewareVos);
                // Removing through the iterator keeps the iteration valid while the map shrinks.
                iterator.remove();
            }
        }

        // With nothing checked, the callback gets 0 and the loop below runs zero times.
        if (needDeleteMap.size()==0) {
            if (callBack!=null) {
                callBack.onInfoLoaded(0);
            }
        }
      Object objKeySet[] =   needDeleteMap.keySet().toArray();
      final   int size = objKeySet.length;
      for (int i = 0; i < size; i ++) {
          final int position = i;
          final ArrayList<CoursewareVo> courseList = needDeleteMap.get(objKeySet[i]);
          // Empty groups were skipped above, so each entry takes one of these two branches and
          // removes every member's cache.
          if (courseList.size() == 1) {
              DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
                  @Override
                  public void run() {
                      VideoCacheUtils.removeCachedCourseware(courseList.get(0));

                      if (position == size - 1 && callBack != null) {
                          callBack.onInfoLoaded(size);


                      }
                  }
              });
          }else if (courseList.size() > 1) {
              DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
                  @Override
                  public void run() {
                      for (CoursewareVo coursewareVo : courseList) {

                          VideoCacheUtils.removeCachedCourseware(coursewareVo);
                      }
                      if (position == size - 1 && callBack != null) {
                          callBack.onInfoLoaded(size);
                      }
                  }
              });
          }


      }
    }

    @Override
    public void deleteDownloadingItems(final OfflineCacheBaseContract.IDiskInfoHandleCallBack callback) {
        if (offlineCachePresenter == null || offlineCachePresenter.getContext() == null) {
            if (callback != null) {
                callback.onInfoFailed("context is null");
            }
       return;
        }

        // Tasks are paused and listed before any file is removed, so no task of this source keeps
        // writing while files go.
        OfflineCacheDownloadManager.getInstance().pauseTasks(sourceType);
        List<DownloadInfo> tasks = OfflineCacheDownloadManager.getInstance().getTasks(false, sourceType);

        final File cacheDir = offlineCachePresenter.getContext().getCacheDir();
        DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FCLog.e("OfflineCacheModelImpl", "file delete successful? : "+VideoCacheUtils
                        .deleteCoursewareBySourceType(cacheDir, sourceType));

            }
        });


        final int Length = tasks.size();


        // With no tasks the callback gets 0 and the loop does nothing.
        if (Length ==0) {
            if (callback!=null) {
                callback.onInfoLoaded(0);
            }

        }
        for (int i = 0; i < Length; i ++) {
            DownloadInfo tmpInfo = tasks.get(i);

          // A task is matched to its courseware by the JSON file named after the task URL, then by
          // comparing task keys with the built cache key.
          ArrayList<CoursewareVo> courseList =  downloadingVideos.get(TrainHelperUtil.getFileNameFromUrl(tmpInfo.getUrl()) + ".json");
          CoursewareVo courseVo = null;
          if (courseList !=null) {
              for (CoursewareVo coursewareVo : courseList) {
                  if (tmpInfo.getTaskKey().equals(TrainHelperUtil.buildCacheKey(coursewareVo))){
                      courseVo = coursewareVo;
                      break;
                  }
              }
              }
            if (courseVo == null) {
                // An unmatched last task still completes the callback, and here it runs on the
                // caller's thread.
                if (i == Length - 1 && callback != null) {
                    callback.onInfoLoaded(Length);
                }
                continue;
            }final CoursewareVo coursewareVoTmp = courseVo ;

            final int j = i;
            DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {

                        VideoCacheUtils.removeCachedCourseware(coursewareVoTmp);


                    if (j == Length - 1 && callback != null) {
                        callback.onInfoLoaded(Length);
                    }

                }
            });
        }
    }

    @Override
    public void reload() {

        if (offlineCachePresenter == null || offlineCachePresenter.getContext() == null) {
            return;
        }

        loadDiskInfo(offlineCachePresenter.getContext(), new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
            @Override
            public void onInfoLoaded(Object arg) {
                refreshCachingStatus();

                refreshFolderStateAndName();

                updateStorageInfo();

            }

            @Override
            public void onInfoFailed(String errCode) {

            }
        });
    }

    @Override
    public void onTaskProgress(DownloadInfo downloadInfo) {
        // Only progress for this model's source type triggers a reload; each such event reloads
        // the full disk info.
        DownloadInfoSimple simpleInfo = buildSimpleFromMemory(downloadInfo);

        if (!isMismatchedSource(simpleInfo)) {
            reload();
        }
    }

    @Override
    public void onTaskFinish(DownloadInfo downloadInfo) {
        if (offlineCachePresenter == null || offlineCachePresenter.getContext() == null) {
            return;
        }

        // The finished task is rebuilt from disk and passed to deleteVideo, and the list reloads
        // only on success; a failure is just logged.
        DownloadInfoSimple simpleInfo = buildSimpleFromDisk(downloadInfo);

        if (simpleInfo != null) {
            FCLog.i("OfflineCacheModelImpl", "----onFinish-----" + simpleInfo.url);
            deleteVideo(simpleInfo, new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
                @Override
                public void onInfoLoaded(Object arg) {
                    reload();
                }

                @Override
                public void onInfoFailed(String errCode) {
                    FCLog.i("OfflineCacheModelImpl", "----handleTaskOnFinish failed-----errCode: " + errCode);
                }
            });

        }
    }

    private void refreshCachingStatus() {
        // downing is the number of tasks, not the number of course groups; both lists must be
        // non-null before the folder view is refreshed.
        ArrayList<DownloadInfo> tasks = OfflineCacheDownloadManager.getInstance().getTasks(false, sourceType);
        if (tasks == null || finishedVideos == null) {
            return;
        }

        int downing  = tasks.size();

        if (offlineCachePresenter != null) {
            offlineCachePresenter.updateCachingStatus(downing, finishedVideos.size());
        }
        refreshCachingFolderView();

    }


    /**
     * Download length per task key at the last sample, kept across calls with lastSampleTime so
     * speed can be measured between refreshes.
     */
    private HashMap<String, Long> lastDownloadLengths = new HashMap<>();
    private long lastSampleTime = 0l;

    private void refreshCachingFolderView() {
        if (offlineCachePresenter != null) {
            // finishedVideos is non-null here, since refreshCachingStatus returns before calling
            // this when it is null.
            downloadState.finishedCount = finishedVideos.size();

            ArrayList<DownloadInfo> downloadingTasks = OfflineCacheDownloadManager.getInstance().getTasks(false, sourceType);
            HashMap<String, ArrayList<CoursewareVo>> coursewareList = this.downloadingVideos;


            int size = downloadingTasks.size();
            // With no tasks or no downloading groups, the state is pushed with only finishedCount
            // updated, and the speed samples are left as they were.
            if (size == 0 || coursewareList.size() == 0) {

                if (offlineCachePresenter != null)
                    offlineCachePresenter.updateCachingFolderView(downloadState);
                return;
            }

            // Seconds since the last sample, fixed once for the whole pass. On the first call
            // lastSampleTime is 0, but no task has a stored length yet, so the reported network
            // speed is used instead.
            float timeSpan = (System.currentTimeMillis() - lastSampleTime) / 1000f;
            long downloadSize = 0l;
            long totalSize = 0l;
            long currentSpeed = 0l;

            for (DownloadInfo item : downloadingTasks) {
                downloadSize += item.getDownloadLength();
                totalSize += item.getTotalLength();
                // Speed from the growth since the last sample, else the task's own reported speed
                if (!((lastDownloadLengths.get(item.getTaskKey())) == null
                        || timeSpan <= 0)) {
                    // For example, 1,000,000 bytes before and 1,500,000 now, 2 s apart, add
                    // 250,000 bytes/s; the compound assignment cuts the float result to long.
                    currentSpeed += (item.getDownloadLength() - lastDownloadLengths.get(item.getTaskKey())) / timeSpan;
                } else {
                    currentSpeed += item.getNetworkSpeed();
                }
                lastDownloadLengths.put(item.getTaskKey(), item.getDownloadLength());
                // Updated per item, but timeSpan was taken before the loop, so every task in one
                // pass shares the same span.
                lastSampleTime = System.currentTimeMillis();
            }

            // downloadedSize and downloadedLength both hold the summed bytes; taskCount is the
            // number of tasks, while downloadingCount is the number of downloading groups.
            downloadState.downloadedSize = downloadSize;
            downloadState.taskCount = size;
            downloadState.downloadingCount = coursewareList.size();
            downloadState.speed = currentSpeed;
            downloadState.downloadedLength = downloadSize;
            downloadState.totalLength = totalSize;
            if (offlineCachePresenter != null)
                offlineCachePresenter.updateCachingFolderView(downloadState);
        }


    }

    private void refreshFolderStateAndName() {

        ArrayList<DownloadInfo> downlodingTasks = OfflineCacheDownloadManager.getInstance().getTasks(false, sourceType);
        HashMap<String, ArrayList<CoursewareVo>> coursewareList = this.downloadingVideos;

      if (downlodingTasks == null || coursewareList == null || downlodingTasks.size() == 0 || coursewareList.size() == 0) {
          return;
      }
        boolean isFolderPaused = true;

        // The folder counts as finished only while every task is in state 3, 5 or 0
        for (DownloadInfo item : downlodingTasks) {
            if (item.getState() != DownloadManager.PAUSE && item.getState() != DownloadManager.ERROR && item.getState() != DownloadManager.NONE) {
                isFolderPaused = false;
                break;
            }
        }

        // The presenter is called once for each matched task, each time with the same pause flag
        // and that task's name.
        String name = "";
        for (int i = 0; i < downlodingTasks.size(); i++) {
            CoursewareVo courseVo = null;
            ArrayList<CoursewareVo> tmpCourseList = coursewareList.get(TrainHelperUtil.getFileNameFromUrl(downlodingTasks.get(i).getUrl()) + ".json");
           if (tmpCourseList!=null) {
               for (CoursewareVo coursewareVo : tmpCourseList) {
                   if (downlodingTasks.get(i).getTaskKey().equals(TrainHelperUtil.buildCacheKey(coursewareVo))) {
                       courseVo = coursewareVo;
                       break;
                   }
               }
           }

            if (courseVo == null) {
                continue;
            }
            if (offlineCachePresenter != null) {
                // A single task shows the courseware's own name; several tasks show the course
                // name.
                name = downlodingTasks.size() <= 1 ? courseVo.name : courseVo.courseName;
                offlineCachePresenter.updateFolderStateAndName(isFolderPaused, name);
            }

        }
    }



    /**
     * Posted to the main looper, it regroups finishedVideos by courseId and carries each group's
     * check flag over by course id. For example, if course 7's group was checked before, its new
     * first item starts checked. The edit state is then refreshed so counts match the new groups.
     */
    private void rebuildCoursewareMap() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayMap<Integer, ArrayList<CoursewareVo>> backup = new ArrayMap<Integer, ArrayList<CoursewareVo>>(coursewareMap);

                coursewareMap.clear();
                ArrayList<CoursewareVo> tmpCourseList;
                for (CoursewareVo courseWareTmp : finishedVideos) {
                    tmpCourseList = coursewareMap.get(courseWareTmp.courseId);
                    if (tmpCourseList == null) {
                        tmpCourseList = new ArrayList<>();
                        tmpCourseList.add(courseWareTmp);
                        if (backup.get(courseWareTmp.courseId) != null && backup.get(courseWareTmp.courseId).size() > 0) {
                            tmpCourseList.get(0).isCheck = backup.get(courseWareTmp.courseId).get(0).isCheck;
                        }
                        coursewareMap.put(courseWareTmp.courseId, tmpCourseList);
                    } else {
                        tmpCourseList.add(courseWareTmp);
                    }
                }

                if (offlineCachePresenter != null) {


                    offlineCachePresenter.refreshEditState();
                }
            }
        });

    }

    /**
     * Runnable that calls reload on its model field, which must be assigned before it runs.
     */
    static class ReloadTask implements Runnable {
        OfflineCacheModelImpl model;

        @Override
        public void run() {
            model.reload();
        }
    }
}
