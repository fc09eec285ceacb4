/*
 * Defines the view, presenter and model roles that the offline cache screens share, plus the small
 * data types passed between them. An activity passes itself to the presenter's attachView. The
 * presenter then creates or reuses a model, attaches itself to it, has it parse the activity's
 * intent and hands the model's list to an adapter. Taps flow from view to presenter to model, and
 * model results come back through IDiskInfoHandleCallBack on disk pool threads, which is why view
 * methods may be reached off the main thread. ViewState holds each screen's flags and selection
 * count.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sybefen.plugin.trainhelper.adapters.OfflineBaseAdapter;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.lidroid.xutils.net.FSNetObserver;
import com.lzy.okserver.download.DownloadInfo;

/**
 * Shared view, presenter and model contract of the offline cache screens (course cache, caching,
 * offline list, folder).
 */
public class OfflineCacheBaseContract {

    /**
     * May be called from disk pool threads; implementations post UI work to the main thread.
     */
    public interface IOfflineView {
        Context getViewContext();

        Intent getViewIntent();

        /**
         * The folder presenter calls this from attachView right away, so the activity must have
         * found its list view before it attaches the presenter.
         */
        void setListViewAdapter(OfflineBaseAdapter adapter);

        void notifyDataSetChanged(OfflineBaseAdapter adapter);

        void startObserverNetChange();

        void finishObserverNetChange();

        void showStorageShortageDialog();

        /**
         * Mobile network prompt; confirm allows mobile data and calls onConfirm, cancel calls onCancel.
         */
        void showNetTipDialog(OnDialogButtonClickListener listener);

        void showNetErrorDialog();

        void updateStorageSizePb(String text, CacheDownloadState state, long freeSize);

        void selfFinish();

        void toastString(String text);

        void enterEditModel();

        void quitEditModel();

        void selectAll(int count);

        void cancelAll();

        void showSelectAllText(boolean show);

        void updateDeleteText(int count);

        void showLoadingDialog(String text);

        void dismissLoadingDialog();
    }

    public interface IOfflinePresenter {
        void attachView(IOfflineView view);

        void release();

        void onResume();

        void onPause();

        Context getContext();

        void refreshEditState();

        boolean isEditing();

        /** True while a mobile network prompt is showing. */
        void setNetTipPending(boolean netTipPending);

        /** Whether the user allowed caching over mobile data. */
        boolean isNetAllowed();

        void setEditModel(boolean editModel);

        void setNetAllowed(boolean allowed);

        /** Whether a mobile network prompt is showing. */
        boolean isNetTipPending();

        /** Storage is short: asks the view for the shortage dialog. */
        void onStorageShort();

        void updateStorageSize(String text, CacheDownloadState state, long freeSize);

        void onBackClicked();

        void onEditClicked();

        void onCancelClicked();

        void onItemClick(int position, long id);

        void toggleSelectAll(boolean selectAll);

        /**
         * True asks to delete the caching folder row as well; the offline list passes true only
         * while that row is visible and its checkbox is checked.
         */
        void confirmDelete(boolean deleteCachingFolder);

        /**
         * Reached from the model's selectItemAt with the courseware at the tapped position, and
         * only when both the courseware and the presenter exist.
         */
        void onCoursewareSelected(CoursewareVo courseware);

        void startAll();

        void onNetChanged(FSNetObserver.NetAction action);
    }

    public interface IOfflineModel {
        void attachPresenter(IOfflinePresenter presenter);

        /**
         * The folder model returns its own live list, which the adapter is given as is, so
         * removals made by the model show once the adapter is notified.
         */
        Object getItem();

        /**
         * Called by the presenter right after attachPresenter; the folder model reads the base
         * extras first, then may replace the source type with that of its first courseware.
         */
        void parseIntent(Intent intent);

        /** The ea extra. */
        String getEa();

        /** The trainType extra. */
        int getTrainType();

        /** The source type extra. */
        int getSourceType();

        /**
         * The folder model ignores positions outside its list.
         */
        void selectItemAt(int position);

        /** Deletes the checked items; the callback gets the count. */
        void deleteCheckedItems(IDiskInfoHandleCallBack callBack);

        /** Deletes the downloading items of this source type. */
        void deleteDownloadingItems(IDiskInfoHandleCallBack callBack);

        void reload();

        void setAllChecked(boolean checked);

        void loadDiskInfo(Context context, IDiskInfoHandleCallBack callBack);

        /** A download finished. */
        void onTaskFinish(DownloadInfo info);

        /** A download reported progress or a state change. */
        void onTaskProgress(DownloadInfo info);
    }

    /**
     * Counters of the cached and caching videos; written on disk pool threads.
     */
    public static class CacheDownloadState {
        public int downloadingCount;
        public int finishedCount;
        public long downloadedSize;
        public int taskCount;
        /**
         * volatile so a write on a disk pool thread is seen by other threads without locking; the
         * other counters carry no such guarantee.
         */
        public volatile boolean downloadStarted;
        public long speed;
        public long downloadedLength;
        public long totalLength;
    }

    /**
     * Called on disk pool threads.
     */
    public interface IDiskInfoHandleCallBack {
        /**
         * The object's type depends on the call: the folder model's delete passes the number
         * deleted, boxed as an Integer.
         */
        void onInfoLoaded(Object object);

        void onInfoFailed(String errorMsg);
    }

    public interface OnDialogButtonClickListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Plain flags of a screen; each getter reads what its own setter wrote.
     */
    public static class ViewState {
        private boolean netAllowed;
        private boolean netTipShowing;
        private boolean editMode;
        /**
         * Starts at 1, so a new ViewState reads as not resumed until setPageState(0) is called.
         */
        private int pageState = 1;
        private int count;
        private boolean notified;
        private CoursewareVo courseware;
        private View view;

        public void setNetAllowed(boolean netAllowed) {
            this.netAllowed = netAllowed;
        }

        public boolean isNetAllowed() {
            return netAllowed;
        }

        public void setNetTipShowing(boolean netTipShowing) {
            this.netTipShowing = netTipShowing;
        }

        public boolean isNetTipShowing() {
            return netTipShowing;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        public boolean isEditMode() {
            return editMode;
        }

        /** 0 resumed, 1 paused. */
        public void setPageState(int pageState) {
            this.pageState = pageState;
        }

        /** The page is in front (resumed). */
        public boolean isResumed() {
            // Any value other than 0 counts as not resumed, so 2 reads as paused as well.
            return pageState == 0;
        }

        public void resetCount() {
            count = 0;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void addCount(int n) {
            count += n;
        }

        /**
         * No lower bound is kept: from 0, addCount(2) then subtractCount(3) leaves -1.
         */
        public void subtractCount(int n) {
            count -= n;
        }

        public int getCount() {
            return count;
        }

        public void setNotified(boolean notified) {
            this.notified = notified;
        }

        public void setCourseware(CoursewareVo courseware) {
            this.courseware = courseware;
        }

        public void setView(View view) {
            this.view = view;
        }
    }
}
