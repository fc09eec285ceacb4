/*
 * A loading dialog with one statically tracked instance. show() builds the dialog, stores it as
 * the instance and records the owner context's hash, but does not display it. create() builds the
 * same dialog untracked. dismiss() closes untracked or replaced dialogs normally. For the tracked
 * one it skips the close when its Activity is finishing, and then clears the instance.
 */
package com.sybefen.plugin.trainhelper.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.R;

public class LoadingProDialog extends Dialog {
	private static final String TAG = LoadingProDialog.class.getSimpleName();
	private static LoadingProDialog instance = null;
	/**
	 * Hash of the context passed to the latest show(), so callers can tell which context owns the
	 * tracked dialog.
	 */
	private static int ownerHash;
	/** Made by create(): a plain dialog of its caller, not the tracked instance. */
	private boolean untracked;

	public static LoadingProDialog getInstance() {
		return instance;
	}
	
	public static int getOwnerHash(){
		return ownerHash;
	}

	public LoadingProDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingProDialog show(Context context) {
        // Overwrites any earlier tracked instance without dismissing it.
        instance = new LoadingProDialog(context, R.style.LoadingProDialog);
        instance.setContentView(R.layout.loadingprodialog);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        ownerHash = context.hashCode();
        return instance;
    }

    /** Builds a loading dialog like show(Context), without tracking it; the caller shows and dismisses it. */
    public static LoadingProDialog create(Context context) {
        LoadingProDialog dialog = new LoadingProDialog(context, R.style.LoadingProDialog);
        dialog.setContentView(R.layout.loadingprodialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.untracked = true;
        return dialog;
    }

    public void setMessage(String message) {
        final TextView loadingText = (TextView) findViewById(R.id.textView_loading);
        // The text view is made visible again here, which undoes hideLoadingText.
        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(message);
        }
    }

    public void setDefaultMessage() {
        setMessage(getContext().getString(R.string.loading));
    }

    /** Default look: lightly dimmed background (the style dims) and the default message. */
    public void applyDefaultStyle() {
        getWindow().setDimAmount(0.3f);
        setDefaultMessage();
    }

    public void hideLoadingText() {
        final TextView loadingText = (TextView) findViewById(R.id.textView_loading);
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns null when the dialog is null or its unwrapped context is not an Activity; otherwise
     * returns the Activity's finishing state. The dialog's context is a wrapper around the one it
     * was built with, so its base context is the one checked.
     */
    private Boolean isActivityFinishing(Dialog mDialog) {
        if (mDialog == null) {
            return null;
        } else {
            Context context = mDialog.getContext();
                 ContextWrapper contextWrapper = (ContextWrapper) context;
                 context = contextWrapper.getBaseContext();
                 
            if (context instanceof Activity) {
            	if(((Activity) context).isFinishing()){
            		return true;
            	} else {
            		return false;
            	}
            } else {
                return null;
            }
        }
    }

    @Override
    public void dismiss() {
        // Dialogs made by create(), or older ones replaced by a later show(), just close and leave
        // the tracked instance untouched.
        if (untracked || instance != this) {
            super.dismiss();
            return;
        }
        if (instance != null && instance.isShowing()) {
        	 Boolean isActivityFinishing = isActivityFinishing(instance);
        	 
        	 try {
				// A null result (not an Activity) and false both close the dialog; only a
				// finishing Activity skips it.
				if(isActivityFinishing == null){
					super.dismiss();
				} else {
					if(!isActivityFinishing)
						super.dismiss();
				}
			} catch (Exception e) {
				FCLog.e(TAG, e.getMessage());
			}
            // Cleared even when the close was skipped or threw, so getInstance returns null
            // afterwards.
            instance = null;
        }
    }
}
