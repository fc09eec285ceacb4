package com.sybefen.plugin.trainhelper.utils;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Same as DialogUtils$1: forwards to the listener if set, passing a null view.
 */
final class DialogUtils$2 extends MaterialDialog.ButtonCallback {
    View.OnClickListener listener;

    @Override
    public void b(MaterialDialog materialDialog) {
        if(listener != null){
            listener.onClick(null);
        }
    }
}
