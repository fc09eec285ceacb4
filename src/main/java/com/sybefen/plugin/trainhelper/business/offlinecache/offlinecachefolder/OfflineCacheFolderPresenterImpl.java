/*
 * Builds the folder screen when a view attaches: a fresh ViewState, a model that parses the view's
 * intent, and an adapter over the model's list, all before the base network observer starts.
 * Releasing drops the view first so later callbacks find none, and each resume asks the model to
 * reload.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.offlinecachefolder;

import com.sybefen.plugin.trainhelper.adapters.OfflineCacheFolderAdapter;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBasePresenter;

/**
 * Presenter of the folder screen: plays a tapped courseware, or selects it in edit mode.
 */
public class OfflineCacheFolderPresenterImpl extends OfflineCacheBasePresenter implements OfflineCacheFolderContract.IOfflineCacheFolderPresenter {

    private OfflineCacheFolderContract.IOfflineCacheFolderView view;

    public OfflineCacheFolderPresenterImpl() {
        tag = "OfflineCacheFolderPresenterImpl";
    }

    @Override
    public void attachView(OfflineCacheBaseContract.IOfflineView view) {
        // Only a folder view is kept here; the base presenter receives any view.
        if (view instanceof OfflineCacheFolderContract.IOfflineCacheFolderView) {
            this.view = (OfflineCacheFolderContract.IOfflineCacheFolderView) view;
        }
        super.attachView(view);
        // Runs after super.attachView, so the base presenter already holds the view.
        startNetObserver();
    }

    @Override
    public void release() {
        view = null;
        releaseView();
        super.release();
    }

    @Override
    protected void releaseView() {
        view = null;
        super.releaseView();
    }

    @Override
    protected void startNetObserver() {
        viewState = new OfflineCacheBaseContract.ViewState();
        // An existing model is kept across reattachment, so only the state and adapter are
        // rebuilt.
        if (model == null) {
            model = new OfflineCacheFolderModelImpl();
        }
        model.attachPresenter(this);
        // Without a view, no intent is parsed and no adapter is built.
        if (view != null) {
            model.parseIntent(view.getViewIntent());
            adapter = new OfflineCacheFolderAdapter(view.getViewContext(), this);
            adapter.setData(model.getItem());
            view.setListViewAdapter(adapter);
        }
        super.startNetObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (model != null) {
            model.reload();
        }
    }

    @Override
    public void onItemClick(int position, long id) {
        if (model == null) {
            return;
        }
        // Outside edit mode a tap plays the courseware; a position with no courseware, or a
        // missing context, does nothing.
        if (!isEditing()) {
            CoursewareVo courseware = ((OfflineCacheFolderContract.IOfflineCacheFolderModel) model).getCourseware(position);
            if (courseware != null && getContext() != null) {
                playVideo(courseware, getContext());
            }
        } else {
            model.selectItemAt(position);
            refreshEditState();
        }
    }
}
