/*
 * Opens the host's reply screen with the whole payload as JSON and seq as the request code, then
 * turns that screen's result into a reply for the page. The result arrives in onActivityResult,
 * which parses the vo_key extra, copies its fields into ReplayVo and sends the JSON built by
 * createJsCallBackJson.
 */
package com.sybefen.plugin.trainhelper.handler;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.ReplayVo;
import com.sybefen.plugin.trainhelper.utils.OpenFunctionUtils;

public class ReplyCourseHandler extends BaseActionHandler {

    @Override
    public void handle(Activity context, String action, JSONObject data, int seq, BaseJavascriptBridge.WVJBResponseCallback jsCallBack) {
        if (data != null) {
            HostInterfaceManager.getThGoPage().go2ReplayActivity(context, data.toJSONString(), seq);
        }

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data, String action, BaseJavascriptBridge.WVJBResponseCallback jsCallBack) {
        FCLog.i("requestCode:" + requestCode + ":::jsCallback:" + jsCallBack + ":resultCode:" + resultCode + ":intent:" + data);
        // A cancelled or otherwise non-OK result still reports success, only without reply data; a
        // JSON parse failure is the only case that reports failure.
        if (resultCode == Activity.RESULT_OK) {
            try {
                JSONObject json = JSONObject.parseObject(data.getStringExtra("vo_key"));

                ReplayVo replayVo = new ReplayVo();
                replayVo.mCourseID = json.getString("mCourseID");
                replayVo.mReplyID = json.getString("mReplyID");
                replayVo.mPeopleID = json.getString("mPeopleID");
                replayVo.mPeopleName = json.getString("mPeopleName");
                replayVo.mReplyType = json.getInteger("mReplyType");
                replayVo.content = json.getString("content");

                // The callback JSON is built with the user id and token of
                // OpenFunctionUtils.OpenUser.empty.
                sendCallback(JSONObject.parseObject(replayVo.createJsCallBackJson(OpenFunctionUtils.OpenUser.empty.userId, OpenFunctionUtils.OpenUser.empty.token)));
            } catch (JSONException e) {
                e.printStackTrace();
                sendCallbackOfFailure();
            }
        } else {
            sendCallbackOfSuccess();
        }

    }
}
