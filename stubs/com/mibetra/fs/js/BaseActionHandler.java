// Stand-in for the host's JavaScript-bridge action handler (com.mibetra.fs.js); plug-in's callers only.
package com.mibetra.fs.js;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

public abstract class BaseActionHandler {
    private BaseJavascriptBridge.WVJBResponseCallback mCallback;
    private String mAction;
    private int mSeq;

    /** Runs on the main thread for each call of the action from the page. */
    public abstract void handle(Activity activity, String action, JSONObject data, int seq,
                                BaseJavascriptBridge.WVJBResponseCallback callback);

    /** Result of an activity this handler started with the call's seq as request code. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, String action,
                                 BaseJavascriptBridge.WVJBResponseCallback callback) {
    }

    /** True: the call's callback closes when handle/onActivityResult returns; false: it stays open. */
    protected boolean needAutoConsumeCallbackAfterHandle() {
        return true;
    }

    // The send* methods answer the call being handled.
    void begin(String action, int seq, BaseJavascriptBridge.WVJBResponseCallback callback) {
        mAction = action;
        mSeq = seq;
        mCallback = callback;
    }

    void end() {
        mCallback = null;
    }

    public void sendCallback(JSONObject result) {
        if (mCallback != null) {
            mCallback.callback(mAction, result, mSeq, result != null ? result.toJSONString() : null);
        }
    }

    public void sendCallbackOfSuccess() {
        sendCallback(result(0, "success"));
    }

    public void sendCallbackOfFailure() {
        sendCallback(result(-1, "failure"));
    }

    public void sendCallbackOfInvalidParameter() {
        sendCallback(result(-2, "invalid parameter"));
    }

    static JSONObject result(int code, String message) {
        JSONObject o = new JSONObject();
        o.put("errorCode", code);
        o.put("errorMessage", message);
        return o;
    }
}
