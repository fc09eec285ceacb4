/*
 * Opens the offline cache screen, TrainHelperOfflineCacheActivity, whenever this action arrives;
 * the payload is never read and no callback is sent back to the page.
 */
package com.sybefen.plugin.trainhelper.handler;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;
import com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache.TrainHelperOfflineCacheActivity;

public class GotoOffLineHandler extends BaseActionHandler {
    @Override
    public void handle(Activity context, String action, JSONObject data, int seq, BaseJavascriptBridge.WVJBResponseCallback jsCallBack) {
        Intent intent = new Intent(context, TrainHelperOfflineCacheActivity.class);
        context.startActivity(intent);
    }
}
