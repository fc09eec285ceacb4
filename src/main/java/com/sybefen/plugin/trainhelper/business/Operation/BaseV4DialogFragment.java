/*
 * Base dialog fragment that removes its dialog's title and background, remembers the last shown
 * instance in a static field, and reports visibility to an optional listener. Both show methods
 * record the instance and report true before calling the support library, while onDismiss clears
 * the field and reports false. Exceptions from the library's show and dismiss calls are printed,
 * not rethrown.
 */
package com.sybefen.plugin.trainhelper.business.Operation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

public class BaseV4DialogFragment extends DialogFragment {

    /**
     * Receives true from either show method and false from onDismiss; when it is null, nothing is
     * notified.
     */
    OnVisibleChangedListener visibleListener;

    /**
     * Shared by all subclasses, and any onDismiss resets it to null: if dialog A is shown, then B,
     * and then A is dismissed, it becomes null while B is still open.
     */
    static BaseV4DialogFragment current;

    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // 去掉 title bar和背景
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 当前dialog窗口置为null
        current = null;

        // 当dialog隐藏时候，把状态通知给上层
        if (visibleListener != null) {
            visibleListener.onVisibleChanged(false);
        }
        try{
        	super.onDismiss(dialog);	
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }
        // 保持当前dialog实例
        current = this;

        // 当dialog显示的时候，把状态通知给上层
        if (visibleListener != null) {
            visibleListener.onVisibleChanged(true);
        }
        
        try{
        	super.show(manager, tag);
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }
 
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (transaction == null) {
            return -1;
        }

        // 保持当前dialog实例
        current = this;

        // 当dialog显示的时候，把状态通知给上层
        if (visibleListener != null) {
            visibleListener.onVisibleChanged(true);
        }

        // Stays -1 when super.show throws, the same value returned for a null transaction.
        int result = -1;
        try{
        	result = super.show(transaction, tag);
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        return result;
    }

    public static interface OnVisibleChangedListener {
        public void onVisibleChanged(boolean visible);
    }
}
