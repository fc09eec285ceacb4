/*
 * Tells the current activity that an exam is being taken, when it implements
 * TrainHelperJsCallBack.ITakeInExamListener, then opens the payload's url through the host's JS
 * API page and reports success.
 */
package com.sybefen.plugin.trainhelper.handler;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.sybefen.fxlog.FCLog;

public class TakeInExaminationHandler extends BaseActionHandler {
    @Override
    public void handle(Activity context, String action, JSONObject data, int seq, BaseJavascriptBridge.WVJBResponseCallback jsCallBack) {
        FCLog.i("action:" + action + ":data:" + data);
        // The listener is notified before navigation starts.
        if (context instanceof TrainHelperJsCallBack.ITakeInExamListener) {
            ((TrainHelperJsCallBack.ITakeInExamListener) context).onTakeInExam();
        }
		String url = data.getString("url");
        HostInterfaceManager.getThGoPage().go2JsapiActivity(context, url);
        sendCallbackOfSuccess();
    }
}
