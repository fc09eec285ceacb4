/*
 * Defines the view, presenter and model roles for the external-link material screen. The view
 * exposes widget updates by resource id, plus toasts, dialogs and finishing; the presenter
 * receives screen events and submissions; the model holds the chosen administrators.
 */
package com.sybefen.plugin.trainhelper.business.material.externallink;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.sybefen.plugin.trainhelper.beans.User;

import java.util.List;

public class ExternalLinkContract {

    /**
     * Layout state the presenter records after attaching, used when closing the screen.
     */
    public static class ViewState {
        public int rootLayoutHeight = 0;
    }

    /**
     * Widgets are addressed by resource id, so the presenter never touches view objects directly.
     */
    public interface IExternalLinkView {
        void setViewTextColor(int id, int colorInt);

        void setViewText(int id, String txt);

        void setViewBackgroundDrawable(int id, Drawable bg);

        Context getViewContext();

        void toastString(String toast);

        void loadPreviewUrl();

        int getRootLayoutHeight();

        void selfFinish();

        void hideInput();

        void showBaseCommonDialog(int id);

        void removeBaseCommonDialog(int id);
    }

    /**
     * Receives lifecycle, input and result events forwarded from the screen.
     */
    public interface IExternalLinkPresenter {
        void attachView(IExternalLinkView view);

        void detach();

        void onResume();

        void onPause();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onLinkChanged(String txt);

        void pasteFromClipboard();

        void clearLink();

        void previewLink(String url);

        void chooseAdmins();

        void onTouch(View v, MotionEvent e);

        void submit(String linkUrl, String linkName, String adminNames);

        void onCloseClick();
    }

    /**
     * Keeps the list of selected administrators between the chooser result and submission.
     */
    public interface IExternalLinkModel {
        void setPresenter(IExternalLinkPresenter presenter);

        void setUsers(List<User> users);

        List<User> getUsers();
    }

}
