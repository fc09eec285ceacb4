/*
 * Shows a dialog with the payload's message, title and button text through ComDialog.showDialog.
 * Success is sent right after showDialog returns, and also when the payload is null, in which case
 * no dialog is shown.
 */
package com.sybefen.plugin.trainhelper.handler;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.dialogs.ComDialog;
import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;

public class ShowAlertMessageHandler extends BaseActionHandler {
    @Override
    public void handle(Activity context, String action, JSONObject data, int seq, BaseJavascriptBridge.WVJBResponseCallback jsCallBack) {

        if (data != null) {
            String title = data.getString("title");
            ComDialog.showDialog(context, data.getString("message"), title, data.getString("button"), null, false, false, false, false, null, null);
        }
        sendCallbackOfSuccess();
    }
}
