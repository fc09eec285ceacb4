// Stand-in for the host's page launcher (com.mibetra.fs.pluginapi): each host screen the plug-in opens is
// started by an Intent with its own action and the data as extras (for result where the plug-in waits
// for one); the screens themselves belong to the host. Plug-in's callers only.
package com.mibetra.fs.pluginapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mibetra.fs.pluginapi.crm.old_beans.FeedAttachEntity;
import com.mibetra.fs.pluginapi.file.beans.FileInfo;

import java.util.ArrayList;

public class HostInterfaceManager {
    public static final String ACTION_JSAPI = "com.mibetra.fs.host.JSAPI";
    public static final String ACTION_SHARE = "com.mibetra.fs.host.SHARE";
    public static final String ACTION_MSG_FILE = "com.mibetra.fs.host.MSG_FILE";
    public static final String ACTION_REPLY = "com.mibetra.fs.host.REPLY";
    public static final String ACTION_FILE_PREVIEW = "com.mibetra.fs.host.FILE_PREVIEW";
    public static final String ACTION_SELECT_ADMIN = "com.mibetra.fs.host.SELECT_ADMIN";
    public static final String ACTION_ATTACH = "com.mibetra.fs.host.ATTACH";
    public static final String ACTION_JSAPI_WEB = "com.mibetra.fs.host.JSAPI_WEB";

    private static final ThGoPage sThGoPage = new ThGoPage();
    private static final FileAttach sFileAttach = new FileAttach();
    private static final HostInterface sHostInterface = new HostInterface();

    public static ThGoPage getThGoPage() {
        return sThGoPage;
    }

    public static FileAttach getIFileAttach() {
        return sFileAttach;
    }

    public static HostInterface getHostInterface() {
        return sHostInterface;
    }

    /** Starts the host screen; requestCode < 0 starts it without waiting for a result. */
    static void start(Context context, Intent intent, int requestCode) {
        intent.setPackage(context.getPackageName());
        try {
            if (context instanceof Activity && requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.w("HostInterfaceManager", "no host screen for " + intent.getAction());
        }
    }

    public static class ThGoPage {

        public void go2JsapiActivity(Activity activity, String url) {
            start(activity, new Intent(ACTION_JSAPI).putExtra("url", url), -1);
        }

        public void go2ShareActivity(Activity activity, Intent data, int requestCode) {
            start(activity, new Intent(ACTION_SHARE).putExtras(data), requestCode);
        }

        public void go2MsgFileResultActivity(Activity activity, boolean singleSelect, int requestCode) {
            start(activity, new Intent(ACTION_MSG_FILE).putExtra("single_select_key", singleSelect), requestCode);
        }

        /** The reply page answers with its JSON under "vo_key"; the request code is the page's seq. */
        public void go2ReplayActivity(Activity activity, String voJson, int seq) {
            start(activity, new Intent(ACTION_REPLY).putExtra("vo_key", voJson), seq);
        }

        public void previewFile(Activity activity, FeedAttachEntity attach) {
            start(activity, new Intent(ACTION_FILE_PREVIEW).putExtra("attach_key", attach), -1);
        }

        public void go2TrainHelperVisibleSelectActivity(Context context, Intent data, int requestCode) {
            start(context, new Intent(ACTION_SELECT_ADMIN).putExtras(data), requestCode);
        }
    }

    public static class FileAttach {

        public void goToAttach(Activity activity, int requestCode, int maxSelect, String outOfRangeToast,
                               ArrayList<FileInfo> selected, ComponentName source, ArrayList<String> fileExts,
                               boolean option) {
            Intent intent = new Intent(ACTION_ATTACH)
                    .putExtra("max_select_key", maxSelect)
                    .putExtra("out_of_range_toast_key", outOfRangeToast)
                    .putExtra("source_activity_key", source)
                    .putExtra("file_ext_key", fileExts)
                    .putExtra("attach_option_key", option);
            if (selected != null) {
                intent.putExtra("fileinfo_key", selected);
            }
            start(activity, intent, requestCode);
        }
    }

    public static class HostInterface {
        private final JsApiWebActivity jsApiWebActivity = new JsApiWebActivity();

        public JsApiWebActivity getJsApiWebActivity() {
            return jsApiWebActivity;
        }
    }

    public static class JsApiWebActivity {

        public void startActivity(Context context, String url) {
            start(context, new Intent(ACTION_JSAPI_WEB).putExtra("url", url), -1);
        }
    }
}
