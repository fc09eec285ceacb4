// Stand-in for the host's JavaScript bridge (com.mibetra.fs.js): the object the page reaches through
// addJavascriptInterface. The page calls invoke(action, json, seq); answers go back as
// fsJsBridgeResponse(seq, jsonString) and native calls as fsJsBridgeHandle(name, jsonString).
package com.mibetra.fs.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BaseJavascriptBridge {
    public static final String DEFAULT_NAME = "FSJsBridge";

    public interface WVJBResponseCallback {
        /** Answers the page; json (else data) is the answer; the call's own seq is used. */
        void callback(String action, JSONObject data, int seq, String json);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Fragment mHost;
    private final Map<String, BaseActionHandler> mHandlers = new HashMap<>();
    // Calls not answered while handled, by seq, waiting for an activity result.
    private final SparseArray<PendingCall> mPending = new SparseArray<>();
    private WebView mWebView;

    public BaseJavascriptBridge(Fragment host) {
        mHost = host;
    }

    public void attach(WebView webView) {
        mWebView = webView;
    }

    public void registerActionHandler(String action, BaseActionHandler handler) {
        mHandlers.put(action, handler);
    }

    /** Entry point for the page (any thread); the handler runs on the main thread. */
    @JavascriptInterface
    public void invoke(final String action, final String json, final int seq) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                dispatch(action, json, seq);
            }
        });
    }

    private void dispatch(String action, String json, int seq) {
        BaseActionHandler handler = mHandlers.get(action);
        Activity activity = mHost.getActivity();
        if (handler == null || activity == null) {
            respond(seq, BaseActionHandler.result(-3, "no handler for " + action).toJSONString());
            return;
        }
        JSONObject data;
        try {
            data = json == null || json.length() == 0 ? null : JSON.parseObject(json);
        } catch (RuntimeException e) {
            respond(seq, BaseActionHandler.result(-2, "invalid parameter").toJSONString());
            return;
        }
        Callback callback = new Callback(seq);
        handler.begin(action, seq, callback);
        try {
            handler.handle(activity, action, data, seq, callback);
        } finally {
            handler.end();
        }
        if (handler.needAutoConsumeCallbackAfterHandle()) {
            callback.closed = true;
        }
        if (!callback.answered) {
            mPending.put(seq, new PendingCall(action, handler));
        }
    }

    /** Routes a result to the handler whose call's seq is the request code; false if none. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        PendingCall call = mPending.get(requestCode);
        Activity activity = mHost.getActivity();
        if (call == null || activity == null) {
            return false;
        }
        mPending.remove(requestCode);
        Callback callback = new Callback(requestCode);
        call.handler.begin(call.action, requestCode, callback);
        try {
            call.handler.onActivityResult(activity, requestCode, resultCode, data, call.action, callback);
        } finally {
            call.handler.end();
        }
        if (call.handler.needAutoConsumeCallbackAfterHandle()) {
            callback.closed = true;
        }
        return true;
    }

    /** Calls the page's handler by name with a JSON text (may be null). */
    public void callHandler(String name, String json) {
        evaluate("if (window.fsJsBridgeHandle) { fsJsBridgeHandle(" + JSON.toJSONString(name) + ", "
                + JSON.toJSONString(json) + "); }");
    }

    private void respond(int seq, String json) {
        evaluate("if (window.fsJsBridgeResponse) { fsJsBridgeResponse(" + seq + ", "
                + JSON.toJSONString(json) + "); }");
    }

    private void evaluate(final String script) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, null);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMain.post(r);
        }
    }

    private static class PendingCall {
        final String action;
        final BaseActionHandler handler;

        PendingCall(String action, BaseActionHandler handler) {
            this.action = action;
            this.handler = handler;
        }
    }

    private class Callback implements WVJBResponseCallback {
        final int seq;
        volatile boolean answered;
        volatile boolean closed;

        Callback(int seq) {
            this.seq = seq;
        }

        @Override
        public void callback(String action, JSONObject data, int ignoredSeq, String json) {
            if (closed || answered) {
                return;
            }
            answered = true;
            if (json == null) {
                json = data != null ? data.toJSONString() : "{}";
            }
            respond(seq, json);
        }
    }
}
