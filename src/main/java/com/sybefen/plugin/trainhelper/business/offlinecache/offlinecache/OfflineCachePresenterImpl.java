/*
 * Drives the offline cache list screen. Attaching a view creates or reuses the model, builds the
 * adapter over the model's grouping map, subscribes to download events and starts network
 * observation. Download events reach the model through a subscriber holding weak references, and
 * the model pushes counts and folder state back through this presenter to the view; each view call
 * is skipped once the view is released. Clicks play a video, open a folder screen or select in
 * edit mode. Network loss pauses all tasks, and when the network returns this source's tasks
 * resume after a delay on Wi-Fi or through showNetTipDialog otherwise.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache;

import android.content.Intent;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.adapters.VideoOfflineCacheAdapter;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.IDownloadSubscriber;
import com.sybefen.plugin.trainhelper.business.offlinecache.OfflineCacheDownloadManager;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBasePresenter;
import com.sybefen.plugin.trainhelper.business.offlinecache.caching.TrainHelperCachingActivity;
import com.sybefen.plugin.trainhelper.business.offlinecache.offlinecachefolder.TrainHelperOfflineCacheFolderActivity;
import com.sybefen.plugin.trainhelper.utils.NetUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.lidroid.xutils.net.FSNetObserver;
import com.lzy.okserver.download.DownloadInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OfflineCachePresenterImpl extends OfflineCacheBasePresenter implements OfflineCacheContract.IOfflineCachePresenter {
    private OfflineCacheContract.IOfflineCacheView view;
    /**
     * Created once per presenter and registered with the download manager under tag.
     */
    private OfflineCachePresenterImpl.MyDownloadSubsriber downloadSubscriber;

    public OfflineCachePresenterImpl(){
        tag = "OfflineCachePresenterImpl";
    }

    @Override
    public void attachView(OfflineCacheBaseContract.IOfflineView view) {
        // Only an offline cache view is stored here; the base class still receives any view.
        if(view instanceof OfflineCacheContract.IOfflineCacheView){
            this.view = (OfflineCacheContract.IOfflineCacheView)view;
        }

        super.attachView(view);
        // Every attach runs the full setup in startNetObserver.
        startNetObserver();
    }

    @Override
    public void release() {
        view = null;
        releaseView();
        super.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the network-tip flag, then reloads so the counts match what happened while
        // paused.
        viewState.setNetTipShowing(false);
        if(model!=null){
            model.reload();
        }
    }

    @Override
    protected void startNetObserver() {

        // When getApnType returns 0 a no-network dialog is shown, but setup continues.
        if(view!=null && NetUtils.getApnType() == 0){
            TrainHelperUtil.showNoNetworkDialog(view.getViewContext());
        }

        // A fresh ViewState each time, so the selected count starts from zero.
        viewState = new OfflineCacheBaseContract.ViewState();
        if(model ==null){
            model = new OfflineCacheModelImpl();
        }
        model.attachPresenter(this);


        initList();

        if (downloadSubscriber == null) {
            downloadSubscriber = new OfflineCachePresenterImpl.MyDownloadSubsriber((OfflineCacheContract.IOfflineCacheModel) model, this);
        }
        // Needs an attached offline cache view; its cache dir becomes the download target folder.
        OfflineCacheDownloadManager.getInstance().setTargetFolder(view.getViewContext().getCacheDir());
        OfflineCacheDownloadManager.getInstance().addSubscriber(downloadSubscriber, tag);

        super.startNetObserver();
    }

    @Override
    public void releaseView() {
        view = null;
        super.releaseView();
    }

    private void initList(){
        if(view!=null) {
            // The intent is parsed before the adapter reads the map, so the model knows its source
            // type first.
            model.parseIntent(view.getViewIntent());
            adapter = new VideoOfflineCacheAdapter(view.getViewContext(), this);
            adapter.setData(model.getItem());
            view.setListViewAdapter(adapter);

            OfflineCacheDownloadManager.getInstance().attachListenerToTasks();
        }
    }

    public void updateDeleteText(int count) {
        if(view!=null){
            view.updateDeleteText(count);

        }
    }

    @Override
    public void updateFolderStateAndName(boolean isFolderPaused, String name) {
        if(view!=null){
            view.updateFolderStateAndName(isFolderPaused,name);

        }
    }

    @Override
    public void updateCachingStatus(int downingCount, int finishedCount) {
        if(view!=null){
            view.updateCachingStatus(downingCount,finishedCount);
        }
    }


    @Override
    public void updateCachingFolderView(OfflineCacheBaseContract.CacheDownloadState state) {
        if(view!=null){
            view.updateCachingFolderView(state);
        }
    }
    @Override
    public void openCachingScreen() {

        if (view != null) {

            TrainHelperCachingActivity.startTrainHelperCachingActivity(view.getViewContext(),model.getSourceType(),model.getEa(),model.getTrainType());
        }
    }

    @Override
    public void onEditClicked() {
        // Entering edit mode clears every check and resets the count.
        toggleSelectAll(false);
        viewState.resetCount();
        if(view!=null){
            view.enterEditModel();
        }
    }


    @Override
    public void onItemClick(int position, long itemId) {
        if (model == null) {
            return;
        }
        if (!isEditing()) {

            ArrayList<CoursewareVo> coursewareList = ((OfflineCacheContract.IOfflineCacheModel)model).getCoursewareList(position);


            if (coursewareList.size() > 0) {
                // A group of one whose buddyCount is 1 plays at once; any other non-empty group
                // opens the folder screen with the list as an extra.
                if (coursewareList.size() == 1 && coursewareList.get(0).buddyCount == 1) {
                    playVideo(coursewareList.get(0),getContext());
                } else {
                    if(view!=null) {
                        Intent intent = new Intent(getContext(), TrainHelperOfflineCacheFolderActivity.class);
                        intent.putExtra("data_courseware_list", coursewareList);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                    }
                }
            }

        } else {
            // In edit mode a click goes to the model, and then the edit state is refreshed.
            model.selectItemAt(position);
            refreshEditState();
        }
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        if (isChecked) {
            viewState.addCount(1);
        } else {
            viewState.subtractCount(1);
        }
        updateDeleteText(viewState.getCount());
    }



    @Override
    public void confirmDelete(final boolean deleteCachingFolder) {
        // Deleting the caching folder hides it, deletes the downloading items, then removes the
        // tasks and finishes. onInfoFailed does nothing, so finishDelete runs only after a
        // successful callback.
        if (deleteCachingFolder) {
            if (view != null) {
                view.hideCachingFolder();
            }

                if (model!=null) {
                    model.deleteDownloadingItems(new OfflineCacheBaseContract.IDiskInfoHandleCallBack() {
                        @Override
                        public void onInfoLoaded(Object arg) {
                            // deleteDownloadingItems calls back from disk pool threads, so removing
                            // tasks and finishing are posted back to the handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OfflineCacheDownloadManager.getInstance().removeTasks(model.getSourceType());
                                    finishDelete(deleteCachingFolder);
                                }
                            });


                        }

                        @Override
                        public void onInfoFailed(String errCode) {
                        }
                    });
                }

        } else {
            // Without the caching folder the base delete runs at once.
            finishDelete(deleteCachingFolder);
        }
    }

    private void finishDelete(boolean deleteCachingFolder) {

        super.confirmDelete(deleteCachingFolder);
    }
    @Override
    public void onNetChanged(FSNetObserver.NetAction netAction) {
        if (!netAction.isAvailable()) {
            // Loss of network pauses tasks through the static call, not just this source's tasks.
            OfflineCacheDownloadManager.pauseAllTasks();
        } else {

            Runnable loadTask = new Runnable() {
                @Override
                public void run() {
                    if(model!=null){

                        OfflineCacheDownloadManager.getInstance().resumeTasks(model.getSourceType());
                    }
                }
            };

            if (netAction.isAvailable()) {
                if (netAction.isWifi()) {

                    // On Wi-Fi the resume runs after 2000 ms; on other networks it is handed to
                    // the tip dialog.
                    handler.postDelayed(loadTask, 2000);
                } else {
                    showNetTipDialog(loadTask);
                }
            }
        }
    }



    /**
     * Holds the model and presenter through weak references, so being registered with the download
     * manager does not keep them alive. onError does nothing; progress and finish go to the model
     * when it is still reachable.
     */
    private static class MyDownloadSubsriber implements IDownloadSubscriber{

        WeakReference<OfflineCacheContract.IOfflineCacheModel> modelRef;
        WeakReference<OfflineCacheContract.IOfflineCachePresenter> presenterRef;

        public MyDownloadSubsriber(OfflineCacheContract.IOfflineCacheModel model, OfflineCacheContract.IOfflineCachePresenter  presenter) {
            this.modelRef = new WeakReference<>(model);
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            FCLog.i("OfflineCachePresenterImpl.MyDownloadSubsriber",
                    "----onProgress-----" + downloadInfo.getProgress());

            if(modelRef!=null&&modelRef .get()!=null){
                modelRef.get().onTaskProgress(downloadInfo);
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {


            FCLog.i("OfflineCachePresenterImpl.MyDownloadSubsriber",
                    "----onFinish-----" + downloadInfo.getUrl());

            if(modelRef!=null&&modelRef .get()!=null){
                modelRef.get().onTaskFinish(downloadInfo);
            }

        }
    }
}
