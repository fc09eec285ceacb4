/*
 * Mediates between an offline-cache view and its model, turning view events such as edit, cancel,
 * select-all, delete, back and play into model calls and view updates. Edit mode, the selected
 * count, net permission and page state live in viewState. Like model and adapter, viewState is
 * never assigned here, so a subclass must supply it before lifecycle or edit calls reach it. Most
 * view calls are guarded so they do nothing after release. A handler built in the constructor
 * reloads the model on message 0 and runs confirmed net-tip actions.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sybefen.plugin.trainhelper.adapters.OfflineBaseAdapter;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.OfflineCacheDownloadManager;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.videoplayer.TrainhelperPlayerActivity;
import com.lidroid.xutils.net.FSNetObserver;
import com.lzy.okserver.download.DownloadManager;

import java.io.File;

public class OfflineCacheBasePresenter implements OfflineCacheBaseContract.IOfflinePresenter {

    protected OfflineBaseAdapter adapter;
    private OfflineCacheBaseContract.IOfflineView view;

    protected String tag = "OfflineCacheBasePresenter";
    protected OfflineCacheBaseContract.IOfflineModel model;
    protected OfflineCacheBaseContract.OnDialogButtonClickListener dialogClickListener;
    /**
     * Replaced at once by initHandler in the constructor; both handlers bind to the constructing
     * thread's looper.
     */
    protected Handler handler = new Handler();

    protected OfflineCacheBaseContract.ViewState viewState;

    public OfflineCacheBasePresenter() {
        initHandler();
    }

    @Override
    public void attachView(OfflineCacheBaseContract.IOfflineView view) {
        this.view = view;

        // The returned manager is discarded; only the act of calling getInstance matters here.
        DownloadManager.getInstance();

    }

    /**
     * Only drops the view; releaseView also stops net observation and releases the adapter.
     */
    @Override
    public void release() {
        view = null;
    }

    /**
     * Starting to observe also marks the network as not allowed until something sets it again.
     */
    protected void startNetObserver() {
        if (view != null) {
            view.startObserverNetChange();
        }
        if (viewState != null) {
            viewState.setNetAllowed(false);
        }
    }

    protected void releaseView() {
        if (view != null) {
            view.finishObserverNetChange();
            view = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onResume() {
        // Page state is 0 while resumed and 1 after onPause. This presenter's tag is registered
        // with the download manager on each resume.
        viewState.setPageState(0);
        OfflineCacheDownloadManager.getInstance().setCurrentUiTag(tag);
    }

    @Override
    public void onPause() {
        viewState.setPageState(1);
    }

    @Override
    public Context getContext() {
        return view != null ? view.getViewContext() : null;
    }

    @Override
    public void refreshEditState() {
        if (view != null) {
            view.notifyDataSetChanged(adapter);
        }
    }

    /**
     * Message code 0 calls model.reload, which for the base model recomputes storage info; other
     * codes are ignored.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (model != null) {
                            model.reload();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public boolean isEditing() {
        return viewState.isEditMode();
    }

    @Override
    public void setNetTipPending(boolean netTipPending) {
        viewState.setNetTipShowing(netTipPending);
    }

    @Override
    public boolean isNetAllowed() {
        return viewState.isNetAllowed();
    }

    @Override
    public void setEditModel(boolean editModel) {
        viewState.setEditMode(editModel);
    }


    @Override
    public void setNetAllowed(boolean allowed) {
        viewState.setNetAllowed(allowed);
    }

    @Override
    public boolean isNetTipPending() {
        return viewState.isNetTipShowing();
    }

    @Override
    public void onStorageShort() {
        if (view != null && isPageResumed()) {
            view.showStorageShortageDialog();
        }
    }

    /**
     * Confirm posts the action to the handler instead of running it inline, so it runs after the
     * dialog callback returns; cancel does nothing.
     */
    protected void showNetTipDialog(final Runnable action) {
        // The dialog is skipped while a prompt is already showing.
        if (view != null && !viewState.isNetTipShowing()) {
            // A new listener each time, so the prompt runs this call's action.
            dialogClickListener = new OfflineCacheBaseContract.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    if (action != null) {
                        handler.post(action);
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            view.showNetTipDialog(dialogClickListener);
        }
    }

    private boolean isPageResumed() {
        // The dialog shows while the page is in front.
        return viewState.isResumed();
    }

    @Override
    public void updateStorageSize(String text, OfflineCacheBaseContract.CacheDownloadState state, long freeSize) {
        if (view != null) {
            view.updateStorageSizePb(text, state, freeSize);
        }
    }

    @Override
    public void onBackClicked() {
        if (view != null) {
            view.selfFinish();
        }
    }

    /**
     * A non-empty adapter, or no adapter at all, leads into edit mode; an empty adapter only shows
     * a toast. toggleSelectAll acts only in edit mode, so before entering it this call just
     * refreshes the list, and resetCount zeroes the selection.
     */
    @Override
    public void onEditClicked() {
        if (adapter != null && adapter.getCount() < 1) {
            view.toastString("内容为空");
        } else {
            this.toggleSelectAll(false);
            viewState.resetCount();
            if (view != null) {
                view.enterEditModel();
            }
        }
    }

    /**
     * The selection is cleared while still in edit mode, so model checks and the count are reset
     * before the view leaves it.
     */
    @Override
    public void onCancelClicked() {
        this.toggleSelectAll(false);
        if (view != null) {
            view.quitEditModel();
        }
        viewState.resetCount();
    }

    @Override
    public void onItemClick(int position, long id) {

    }

    /**
     * Select-all sets the count to the row count (7 rows gives 7), which a later
     * updateSelectAllText reads as all selected. Deselect resets the count to zero. The list is
     * refreshed in every case.
     */
    @Override
    public void toggleSelectAll(boolean isClickSelectAll) {
        if (isClickSelectAll) {
            // Both branches act only in edit mode.
            if (adapter != null && viewState.isEditMode()) {
                model.setAllChecked(true);
                viewState.setCount(adapter.getCount());
                if (view != null) {
                    view.selectAll(adapter.getCount());
                }
            }

        } else {
            if (adapter != null && viewState.isEditMode()) {
                model.setAllChecked(false);
                viewState.resetCount();
                if (view != null) {
                    view.cancelAll();
                }
            }
        }
        if (view != null) {
            view.notifyDataSetChanged(adapter);
        }
    }

    @Override
    public void confirmDelete(boolean deleteCachingFolder) {
        // Deletion proceeds only in edit mode; deleteCachingFolder is not consulted here.
        if (viewState.isEditMode() && model != null) {
            if (view != null) {
                view.showLoadingDialog("删除中...");
            }
            model.deleteCheckedItems(new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
                @Override
                public void onInfoLoaded(Object object) {
                    if (view != null) {
                        view.dismissLoadingDialog();
                    }
                    // Quitting edit mode, refreshing and reloading wait 100 ms after the loading
                    // dialog closes. A failure closes the dialog and keeps edit mode.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.quitEditModel();
                            }
                            refreshEditState();
                            if (model != null) {
                                model.reload();
                            }
                        }
                    }, 100);
                }

                @Override
                public void onInfoFailed(String errorMsg) {
                    if (view != null) {
                        view.dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Each toggle moves the count by one in the same direction as the flag. The count matches the
     * checked items only while all changes go through here or toggleSelectAll.
     */
    @Override
    public void onCoursewareSelected(CoursewareVo courseware) {
        courseware.isCheck = !courseware.isCheck;
        if (courseware.isCheck) {
            viewState.addCount(1);
        } else {
            viewState.subtractCount(1);
        }
        view.updateDeleteText(viewState.getCount());
        updateSelectAllText();
    }

    private void updateSelectAllText() {
        if (model != null && adapter != null) {
            // The select-all text shows while not every row is selected: 3 of 5 shows it, and 5 of
            // 5 hides it.
            boolean allSelectedTmp = adapter.getCount() == viewState.getCount();
            boolean show = !allSelectedTmp;
            view.showSelectAllText(show);
        }
    }

    @Override
    public void startAll() {

    }

    @Override
    public void onNetChanged(FSNetObserver.NetAction net) {

    }

    /**
     * Looks for the file at target dir / file name plus courseware id / file name, taking the file
     * name from ldURL. If that file is missing, it switches to the trimToMp4Url form without
     * checking that this file exists. An empty trimmed name yields an empty path that is still
     * passed to the player.
     */
    public void playVideo(CoursewareVo cW, Context context) {
        String targetDir = TrainHelperUtil.getTrainHelperNewDir();
        String fileName = TrainHelperUtil.getFileNameFromUrl(cW.ldURL);
        String filePath = "";
        filePath = targetDir + File.separator + fileName + cW.id + File.separator + fileName;
        File file = new File(filePath);
        if (!file.exists()) {
            String newFileName = TrainHelperUtil.trimToMp4Url(fileName);
            if (!TextUtils.isEmpty(newFileName)) {
                filePath = targetDir + File.separator + newFileName + cW.id + File.separator + newFileName;
            } else {
                filePath = "";
            }
        }
        startPlayer(filePath, context);
    }

    /**
     * The path reaches the player activity under PLAYER_URL_KEY, and the given context starts that
     * activity.
     */
    private void startPlayer(String url, Context context) {
        Intent player = new Intent(context, TrainhelperPlayerActivity.class);
        player.putExtra(TrainhelperPlayerActivity.PLAYER_URL_KEY, url);
        context.startActivity(player);
    }
}
