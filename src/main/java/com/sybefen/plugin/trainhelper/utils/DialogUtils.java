/*
 * Coordinates the shared loading dialog across pages through LoadingProDialog's single instance
 * and its owner hash. showLoadingDialog first asks shouldShowDialog, which may dismiss another
 * page's dialog, and then shows a new one only for a non-finishing Activity.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sybefen.plugin.trainhelper.components.LoadingProDialog;

/**
 * @desc 对话框工具类
 */
public class DialogUtils {

    /**
     * @desc 弹出普通加载框
     */
    public static final LoadingProDialog showLoadingDialog(Context context) {
        // Returns null when nothing was shown, including when this page's dialog is already up, so
        // callers must not assume they get a dialog object.
        LoadingProDialog dialog = null;
        // shouldShowDialog runs first, so another page's dialog is dismissed even if this context
        // then fails the Activity check.
        if (shouldShowDialog(context) && !isContextInvalid(context)) {
            dialog = LoadingProDialog.show(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.hideLoadingText();
            dialog.show();
        }
        return dialog;
    }

    private static final boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        if (!(context instanceof Activity)) {
            return true;
        }
        return ((Activity) context).isFinishing();
    }

    public static final boolean shouldShowDialog(Context context) {
        boolean flag = false;
        if (context != null) {
            LoadingProDialog dialog = LoadingProDialog.getInstance();
            if (dialog != null && dialog.isShowing()) {
                int ownerHash = LoadingProDialog.getOwnerHash();
                // Ownership is judged by whether this context's hashCode equals the stored owner
                // hash.
                if (context.hashCode() == ownerHash) {
                    //原有弹框是同一页面的，继续使用原弹框
                    return false;
                } else {
                    //原有弹框不是同一页面的，需要重新弹新框
                    dialog.dismiss();
                }
            }
            flag = true;
        }
        return flag;
    }

    public static final void dismissLoadingDialog(){
        LoadingProDialog dialog = LoadingProDialog.getInstance();
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Forwards a positive-button press to a plain click listener with a null View; with no
     * listener set, the press does nothing.
     */
    static final class ListenerButtonCallback extends MaterialDialog.ButtonCallback {
        View.OnClickListener listener;

        @Override
        public void onPositive(MaterialDialog materialDialog) {
            if(listener != null){
                listener.onClick(null);
            }
        }
    }
}
