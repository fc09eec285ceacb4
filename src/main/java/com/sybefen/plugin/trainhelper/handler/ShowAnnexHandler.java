/*
 * Turns the payload's file path, name, optional size and preview flag into a FeedAttachEntity,
 * hands it to the host's file preview page and reports success; a null payload reports an invalid
 * parameter.
 */
package com.sybefen.plugin.trainhelper.handler;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.mibetra.fs.pluginapi.crm.old_beans.FeedAttachEntity;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.utils.FsUtils;

public class ShowAnnexHandler extends BaseActionHandler {
    private static final String TAG = ShowAnnexHandler.class.getSimpleName();

    @Override
    public void handle(Activity context, String action, JSONObject data, int seq, BaseJavascriptBridge.WVJBResponseCallback jsCallBack) {
        FCLog.i("action:" + action + ":data:" + data + ":jsCallBack:" + jsCallBack);
        if (data != null) {
            FeedAttachEntity attach = new FeedAttachEntity();
            attach.attachPath = data.getString("filePath");
            attach.attachName = data.getString("fileName");
            if (data.containsKey("fileSize")) {
                attach.attachSize = data.getInteger("fileSize");
            }
            // The key is spelled canPreView; when it is absent, the entity keeps its own default
            // for canPreview.
            Boolean canPreview = data.getBoolean("canPreView");
            if (canPreview != null) {
                attach.canPreview = canPreview;
            }
            // Spreadsheets get preview format 2, for example a fileName of budget.xls or
            // budget.xlsx; any other name leaves previewFormat unchanged.
            if (FsUtils.hasSuffix(attach.attachName, new String[]{".xls", ".xlsx"})) {
                attach.previewFormat = 2;
            }
            FCLog.v(TAG, "goto previewFile activity");
            HostInterfaceManager.getThGoPage().previewFile(context, attach);
            sendCallbackOfSuccess();
        } else {
            sendCallbackOfInvalidParameter();
        }
    }
}
