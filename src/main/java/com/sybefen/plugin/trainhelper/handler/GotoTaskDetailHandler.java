/*
 * Builds the task detail page URL from the web base URL, the H5 path and the home screen's embed
 * flag, fills in the task id and opens the page in TrainHelperOpenJsActivity, with a title when
 * one is given. A missing taskId yields the invalid-parameter callback.
 */
package com.sybefen.plugin.trainhelper.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;
import com.mibetra.fs.pluginapi.trainhelper.H5UrlUtils;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.plugin.trainhelper.business.homepage.TrainHelperHomeActivity;
import com.sybefen.plugin.trainhelper.webview.TrainHelperOpenJsActivity;

public class GotoTaskDetailHandler extends BaseActionHandler {

    @Override
    public void handle(Activity context, String action, JSONObject data, int seq, BaseJavascriptBridge.WVJBResponseCallback jsCallBack) {
        // The {taskId} placeholder sits in the query string before the hash route, so only that
        // token is replaced and the rest of the template stays fixed.
        String url = WebApiUtils.getWebViewRequestUrl() + "/fsh5/train/" + H5UrlUtils.getUrl() + "/index.html?embed=" + TrainHelperHomeActivity.sEmbed + "&fromapp=1&tid={taskId}#/task/detail?_k=f5b22e";
        try {
            if (data.containsKey("taskId")) {
                String finalUrl = url;
                // taskId may come as a string or as a number
                try {
                    // A numeric taskId fails the String cast with ClassCastException and falls
                    // through to the Integer branch. A value of any other type throws again and
                    // the outer catch reports an invalid parameter, as it does for a null data
                    // object.
                    url = finalUrl.replace("{taskId}", (String) data.get("taskId"));
                } catch (Exception e) {
                    url = finalUrl.replace("{taskId}", String.valueOf(((Integer) data.get("taskId")).intValue()));
                }
                String title = null;
                if (data.containsKey("title")) {
                    title = (String) data.get("title");
                }
                if (!TextUtils.isEmpty(url)) {
                    if (TextUtils.isEmpty(title)) {
                        TrainHelperOpenJsActivity.startOpenJsActivityActivity(context, url);
                    } else {
                        TrainHelperOpenJsActivity.startOpenJsActivityActivity(context, url, title);
                    }
                }
                sendCallbackOfSuccess();
            } else {
                sendCallbackOfInvalidParameter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendCallbackOfInvalidParameter();
        }
    }
}
