/*
 * Manages offline course downloads on top of okserver's DownloadManager through a lazily created
 * singleton. Tasks are keyed by TrainHelperUtil.buildCacheKey. Instance methods narrow tasks to
 * the current account by the key prefix (enterprise account plus employee id) and to a source type
 * by the suffix "_sourceType_<n>". One shared MyDownloadListener is attached to tasks. Screens
 * register subscribers under a UI tag string, and setCurrentUiTag picks which tag gets progress
 * and finish. startDownload creates a task, or toggles an existing one between paused and
 * downloading.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache;

import android.content.Context;
import android.text.TextUtils;

import com.mibetra.fs.pluginapi.AccountManager;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;

public class OfflineCacheDownloadManager {

    private static OfflineCacheDownloadManager instance;

    private OfflineCacheDownloadManager() {
            /*do nothing */
    }

    private File targetFolder;

    /**
     * Shared by every task this class starts or attaches, so subscriber routing is global across
     * downloads.
     */
    private MyDownloadListener listener = new MyDownloadListener();

    /*控制回调的UI标记，以其hashCode 区分接收回调的订阅者*/
    private String currentUiTag = "";

    /**
     * The instance is created on first call under the class lock.
     */
    public static synchronized OfflineCacheDownloadManager getInstance() {
        if (instance == null) {
            synchronized (OfflineCacheDownloadManager.class) {
                if (instance == null) {
                    instance = new OfflineCacheDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * "Active" means any task, for any account, reports a network speed above zero.
     */
    public static boolean hasActiveDownloads() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager == null) {
            return false;
        }

        // Walks a copy of the task list, so tasks added or removed during the loop don't change
        // the list being walked.
        ArrayList<DownloadInfo> downloads = new ArrayList<>();
        downloads.addAll(downloadManager.getAllTask());
        if (downloads != null && downloads.size() > 0) {
            for (DownloadInfo info : downloads) {
                if (info != null) {
                    if (info.getNetworkSpeed() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void resumeTasks(int sourceType) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager != null) {
            ArrayList<DownloadInfo> downloads = new ArrayList<>();
            downloads.addAll(downloadManager.getAllTask());
            if (downloads != null && downloads.size() > 0) {
                for (DownloadInfo info : downloads) {
                    if (info != null) {
                        // Only the current account's tasks: the key must start with enterprise
                        // account + employee id; for example "E1" and "1001" give the prefix
                        // "E11001".
                        if (info.getTaskKey().startsWith(
                                AccountManager.getAccount().getEnterpriseAccount()
                                        + AccountManager.getAccount().getEmployeeId())) {
                            if (matchesSourceType(info.getTaskKey(), sourceType)) {
                                // Hands the task back to addTask with its stored request and
                                // listener, so it continues with the same callbacks.
                                downloadManager.addTask(info.getTaskKey(),
                                        info.getRequest(),
                                        info.getListener());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * allSourceTypes skips the source-type filter but still limits results to the current account.
     */
    public ArrayList<DownloadInfo> getTasks(boolean allSourceTypes, int sourceType) {
        ArrayList<DownloadInfo> listAll = new ArrayList<>();

        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager != null) {
            ArrayList<DownloadInfo> downloads = new ArrayList<>();
            downloads.addAll(downloadManager.getAllTask());
            if (downloads != null && downloads.size() > 0) {
                for (DownloadInfo info : downloads) {
                    if (info != null) {
                        if (info.getTaskKey().startsWith(
                                AccountManager.getAccount().getEnterpriseAccount()
                                        + AccountManager.getAccount().getEmployeeId())) {
                            if (allSourceTypes) {
                                listAll.add(info);
                            } else {
                                if (matchesSourceType(info.getTaskKey(), sourceType)) {
                                    listAll.add(info);
                                }
                            }
                        }
                    }
                }
            }
        }

        return listAll;
    }

    private boolean matchesSourceType(String taskKey, int sourceType) {
        if (TextUtils.isEmpty(taskKey)) {
            return false;
        }
        // Example: sourceType 0 matches a key ending "_sourceType_0"; an empty key never matches.
        return taskKey.endsWith("_sourceType_" + sourceType);
    }

    public static void clearAllTasks() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager != null) {
            // Pauses before removing, and unlike the filtered methods this spans every account.
            downloadManager.pauseAllTask();
            downloadManager.removeAllTask();
        }
    }

    public static void pauseAllTasks() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager != null) {
            downloadManager.pauseAllTask();
        }
    }

    /**
     * Like resume and get, these only touch the current account's tasks.
     */
    public void pauseTasks(int sourceType) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager != null) {
            ArrayList<DownloadInfo> downloads = new ArrayList<>();
            downloads.addAll(downloadManager.getAllTask());
            if (downloads != null && downloads.size() > 0) {
                for (DownloadInfo info : downloads) {
                    if (info.getTaskKey().startsWith(AccountManager.getAccount().getEnterpriseAccount()
                            + AccountManager.getAccount().getEmployeeId()) && matchesSourceType(info.getTaskKey(), sourceType)) {
                        downloadManager.pauseTask(info.getTaskKey());
                    }
                }
            }
        }
    }

    public void removeTasks(int sourceType) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager != null) {
            ArrayList<DownloadInfo> downloads = new ArrayList<>();
            downloads.addAll(downloadManager.getAllTask());
            if (downloads != null && downloads.size() > 0) {
                for (DownloadInfo info : downloads) {
                    if (info.getTaskKey().startsWith(AccountManager.getAccount().getEnterpriseAccount()
                            + AccountManager.getAccount().getEmployeeId()) && matchesSourceType(info.getTaskKey(), sourceType)) {
                        // Each matching task is paused before it is removed, as in clearAllTasks.
                        downloadManager.pauseTask(info.getTaskKey());
                        downloadManager.removeTask(info.getTaskKey());
                    }
                }
            }
        }
    }

    public static void removeTaskByKey(String taskKey) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        // Empty keys are ignored.
        if (downloadManager != null && !TextUtils.isEmpty(taskKey)) {
            downloadManager.removeTask(taskKey);
        }
    }

    public static void pauseTask(CoursewareVo courseware) {
        DownloadManager manager = DownloadManager.getInstance();
        if (manager != null && courseware != null) {
            DownloadInfo downloadInfo = manager.getDownloadInfo(TrainHelperUtil.buildCacheKey(courseware));
            // With no stored info the state stays 0, so nothing is paused.
            int state = 0;
            if (downloadInfo != null) {
                state = downloadInfo.getState();
            }
            // only waiting or downloading tasks are paused
            if (state == 2 || state == 1) {
                manager.pauseTask(TrainHelperUtil.buildCacheKey(courseware));
            }
        }
    }

    public static DownloadInfo getDownloadInfo(CoursewareVo courseware) {
        DownloadManager manager = DownloadManager.getInstance();
        if (manager != null && courseware != null) {
            // Null when the manager or courseware is missing or no task exists for the key.
            return manager.getDownloadInfo(TrainHelperUtil.buildCacheKey(courseware));
        }
        return null;
    }

    public static float getProgress(CoursewareVo courseware) {
        DownloadManager manager = DownloadManager.getInstance();
        float progress = 0f;
        if (manager != null && courseware != null) {
            DownloadInfo downloadInfo = manager.getDownloadInfo(TrainHelperUtil.buildCacheKey(courseware));
            if (downloadInfo != null) {
                progress = downloadInfo.getProgress();
            }
        }
        // 0 when there is no task for the courseware.
        return progress;
    }

    public void setTargetFolder(File targetFolder) {
        this.targetFolder = targetFolder;
    }

    public File getTargetFolder() {
        return targetFolder;

    }

    public void setCurrentUiTag(String uiTag) {
        FCLog.d("OfflineCacheDownloadManager", "setCurrentUITag: " + uiTag);
        this.currentUiTag = uiTag;
        if (listener != null) {
            // The listener routes by the string's hashCode, so two tags with equal hash codes
            // share one subscriber slot.
            listener.setUiTag(uiTag.hashCode());
        }
    }

    public void addSubscriber(IDownloadSubscriber subscriber, String uiTag) {
        if (listener != null && subscriber != null) {
            // Subscribers with an empty tag are not registered; the same tag replaces the earlier
            // subscriber.
            if (!TextUtils.isEmpty(uiTag)) {
                listener.addSubscriber(subscriber, uiTag.hashCode());
            }
        }
    }

    public void attachListener(DownloadInfo task) {
        if (task != null && listener != null) {
            // The shared listener's user tag is overwritten by each attached task's URL;
            // onProgress only checks that it is non-null.
            listener.setUserTag(task.getUrl());
            task.setListener(listener);
        }
    }

    public void attachListenerToTasks() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager != null) {
            ArrayList<DownloadInfo> downloads = new ArrayList<>();
            downloads.addAll(downloadManager.getAllTask());
            if (downloads != null && downloads.size() > 0) {
                for (DownloadInfo info : downloads) {
                    // Tasks that already have a listener keep it.
                    if (info.getListener() == null) {
                        attachListener(info);
                    }
                }
            }
        }
    }

    /**
     * Courseware must be non-null, since ldURL is read without a check. A first call creates the
     * task in a per-courseware cache folder after saving its JSON. Later calls resume it from
     * NONE, PAUSE or ERROR, or pause it while DOWNLOADING. Other states are left alone.
     */
    public void startDownload(CoursewareVo courseware, Context mContext) {
        DownloadManager manager = DownloadManager.getInstance();
        if (manager != null) {
            String url = courseware.ldURL;

            listener.setUserTag(url);
            String cacheFolder = VideoCacheUtils.getCacheDirPath(TrainHelperUtil.getFileNameFromUrl(url), courseware.id);
            File folder = new File(cacheFolder);
            if (!folder.exists()) {
                // Created before the task is added, so the folder handed to setTargetFolder
                // exists.
                folder.mkdirs();
            }

            VideoCacheUtils.saveCoursewareJson(courseware, mContext.getCacheDir());

            DownloadInfo downloadInfo = manager.getDownloadInfo(TrainHelperUtil.buildCacheKey(courseware));
            if (downloadInfo == null) {
                // The new task is added under the cache key, with the file name from ldURL.
                GetRequest request = OkGo.get(url);
                synchronized (manager) { // the task takes the folder set just before, even from concurrent callers
                    manager.setTargetFolder(cacheFolder);
                    manager.addTask(TrainHelperUtil.getFileNameFromUrl(courseware.ldURL), TrainHelperUtil.buildCacheKey(courseware), request, listener);
                }
            } else {
                // Calling twice on a running task pauses it, and a third call resumes it.
                switch (downloadInfo.getState()) {
                    case DownloadManager.NONE:
                    case DownloadManager.PAUSE:
                    case DownloadManager.ERROR:
                        manager.addTask(TrainHelperUtil.buildCacheKey(courseware), downloadInfo.getRequest(), listener);//继续下载
                        break;
                    case DownloadManager.DOWNLOADING:
                        manager.pauseTask(TrainHelperUtil.buildCacheKey(courseware));
                        break;
                    default:
                        break;
                }
            }
        }
    }


}
