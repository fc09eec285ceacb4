package com.sybefen.plugin.trainhelper.utils;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Button callback that forwards the button event to an optional click listener with a null view.
 */
final class DialogUtils$1 extends MaterialDialog.ButtonCallback {
    View.OnClickListener listener;

    @Override
    public void b(MaterialDialog materialDialog) {
        if(listener != null){
            listener.onClick(null);
        }
    }
}
