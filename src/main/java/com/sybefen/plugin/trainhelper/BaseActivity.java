/*
 * Base activity that builds the plugin's loading dialogs by id, shows a forced-upgrade prompt that
 * sends the user to the app market, toggles the soft keyboard and throttles repeated clicks.
 * Dialogs are created through the framework's dialog-id callback, onCreateDialog, using the
 * DIALOG_ constants, and ids without a case here go to the parent class. The context field is this
 * activity, set at the start of onCreate. mClickTime is the single timestamp shared by every
 * isCanClick caller.
 */
package com.sybefen.plugin.trainhelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mibetra.fs.dialogs.CommonDialog;
import com.sybefen.plugin.trainhelper.components.LoadingProDialog;
import com.sybefen.fscommon_res.activity.FCBaseActivity;
import com.sybefen.plugin.trainhelper.beans.ErrorCode;

/**
 * 基类<br>
 * 全局Handler、提供简单的dialog公用封装
 *
 */
public class BaseActivity extends FCBaseActivity {

    /**
     * Dialog ids for onCreateDialog. Only the update, train-helper and location ids are built
     * here; the others are left to the parent class.
     */
    public static final int DIALOG_WAITING_BASE = 1;
    public static final int DIALOG_WAITING_SENDING = 2;
    public static final int DIALOG_NET_ERROR = 3;
    public static final int DIALOG_BUSINESS_ERROR = 4;
    public static final int DIALOG_WAITING_SENDING_MODE = 5;
    public static final int DIALOG_WAITING_UPDATE_MODE = 6;
    public static final int DIALOG_WAITING_MP_MODE = 9;
    public static final int DIALOG_TRAIN_HELPER = 11;
    public static final int DIALOG_HANDLE = 20;
    public static final int DIALOG_LOCATION = 21;

    protected Context context;

    /**
     * Time in milliseconds of the last accepted click. It starts at zero, so the first call to
     * isCanClick succeeds.
     */
    protected long mClickTime = 0l;

    protected Handler mHandler = new Handler();

    // 创建dialog对话框
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // A loading dialog that the user can cancel with back or with a touch outside it.
            case DIALOG_WAITING_UPDATE_MODE:
                LoadingProDialog progressDialogUpdate = LoadingProDialog.create(this);
                progressDialogUpdate.setCancelable(true);
                progressDialogUpdate.setDefaultMessage();
                progressDialogUpdate.setCanceledOnTouchOutside(true);
                dialog = progressDialogUpdate;
                break;
            case DIALOG_TRAIN_HELPER:
              // A blocking loading dialog that neither back nor an outside touch dismisses.
              LoadingProDialog trainHelper = LoadingProDialog.create(this);
                trainHelper.setCancelable(false);
                trainHelper.setDefaultMessage();
                trainHelper.setCanceledOnTouchOutside(false);
                trainHelper.setCanceledOnTouchOutside(false);
                dialog = trainHelper;
                break;
            case DIALOG_LOCATION:
                final LoadingProDialog dialogLocation = LoadingProDialog.create(this);
                dialogLocation.setCancelable(false);
                dialogLocation.setMessage("定位中,请稍候...");
                dialogLocation.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean ret = false;

                        // Back finishes the whole activity rather than only dismissing the dialog,
                        // and returning true consumes the key; any other key is passed on.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            finish();
                            ret = true;
                        }
                        return ret;
                    }
                });
                dialog = dialogLocation;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    protected void close() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set while the parent's onCreate
        // runs.
        context = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * 客户端强升提示
     */
    public void showForceUpgradeDialog() {

        CommonDialog.createDialog(context, ErrorCode.NEED_UPGRADE_ALERT.clientMsg, "升级提示", "确定", null, false, false
                , false, 2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Any failure to open the market, such as no app handling the market
                            // link, is only printed. The activity is closed either way.
                            goMarket(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        close();

                    }
                }
                , null);
    }


    /**
     * 跳转到对应市场
     *
     * @param context context
     */
    private void goMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The new-task flag lets the start request work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 隐藏输入框的键盘
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so nothing happens.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 显示输入框的键盘
     */
    public void showInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null) {
            imm.showSoftInput(this.getCurrentFocus(), 0);
        }
    }


    /**
     * 获取当前时间判断当前是否可以点击
     *
     * @return boolean
     */
    public boolean isCanClick() {

        long currentTime = System.currentTimeMillis();

        // A click within one second of the last accepted one is rejected and does not move the
        // stamp. For example, a click accepted at 0 ms makes one at 600 ms return false and one at
        // 1000 ms return true. Math.abs also rejects clicks when the clock has been set back by
        // less than a second.
        if (Math.abs(currentTime - mClickTime) < 1000) {
            return false;
        }
        mClickTime = currentTime;

        return true;
    }
}
