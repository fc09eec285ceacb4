/*
 * Opens the URL from the payload's url field in TrainHelperOpenJsActivity; a null payload is
 * ignored, and no callback is sent on either path.
 */
package com.sybefen.plugin.trainhelper.handler;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;
import com.sybefen.plugin.trainhelper.webview.TrainHelperOpenJsActivity;

public class GoJsApiHandler extends BaseActionHandler {
    @Override
    public void handle(Activity context, String action, JSONObject data, int seq, BaseJavascriptBridge.WVJBResponseCallback jsCallBack) {
        if (data != null) {
            TrainHelperOpenJsActivity.startOpenJsActivityActivity(context, data.getString("url"));
        }
    }
}
