/*
 * Starts the plugin's screens and the host app's pickers from one place, so callers pass a Context
 * and get the right Intent, extras and request code. Methods that use startActivityForResult or
 * host picker calls cast the Context to Activity, so they must be given an Activity. Results
 * arrive in that Activity's onActivityResult under request codes 100, 2, 0, 199 and 111. The
 * picker and net-disk methods first record a TA_app_add_material statistic: 1 for local media and
 * audio, 0 for file sources.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.sybefen.plugin.trainhelper.beans.CourserVO;
import com.sybefen.plugin.trainhelper.business.coursedetail.TrainHelperDetailActivity;
import com.sybefen.plugin.trainhelper.business.material.audio.TrainHelperAudioUploadActivity;
import com.sybefen.plugin.trainhelper.business.material.audio.recording.TrainHelperAudioRecordActivity;
import com.sybefen.plugin.trainhelper.business.material.externallink.TrainHelperExternalLinkActivity;
import com.sybefen.plugin.trainhelper.business.material.fileupload.TrainHelperFileUploadActivity;
import com.sybefen.plugin.trainhelper.business.material.mediaselector.TrainHelperMediaSelectActivity;
import com.sybefen.stat_engine.StatEngine;

import java.util.ArrayList;

/**
 * @desc 界面跳转工具类
 */
public class ActivityJumpUtil {

    /**
     * Targets the preview activity by its class-name string rather than by a class reference, and
     * keeps any extras the caller already put on intent; the result returns with request code 100.
     */
    public static void openDocPreview(Context context, Intent intent) {
        intent.setClassName(context, "com.sybefen.plugin.trainhelper.docpreview.TrainHelperDocViewActivity");
        ((Activity) context).startActivityForResult(intent, 100);
    }

    public static void startAudioRecord(Context context) {
        Intent intent = new Intent(context, TrainHelperAudioRecordActivity.class);
        ((Activity) context).startActivityForResult(intent, 2);
    }

    /**
     * Opens the media selector limited to one item, with FILETYPE 10 and the upload activity named
     * as the source component; request code 0 is the same one pickAudio uses.
     */
    public static void pickMedia(Context context) {
        StatEngine.tick("TA_app_add_material", "1");
        Intent intent = new Intent(context, TrainHelperMediaSelectActivity.class);
        intent.putExtra("source_activity_key", new ComponentName(context.getPackageName(), TrainHelperFileUploadActivity.class.getName()));
        intent.putExtra("max_select_key", 1);
        intent.putExtra(TrainHelperMediaSelectActivity.FILETYPE, 10);
        intent.putExtra(TrainHelperMediaSelectActivity.TITLEKEY, "媒体");
        intent.putExtra("out_of_range_toast_key", "一次最多允许上传1个文件");
        ((Activity) context).startActivityForResult(intent, 0);
    }

    /**
     * Uses the same selector setup as pickMedia but with FILETYPE 11, an audio title and a
     * caller-given activity class name as the source component.
     */
    public static void pickAudio(Context context, String fromActivityName) {
        StatEngine.tick("TA_app_add_material", "1");
        Intent intent = new Intent(context, TrainHelperMediaSelectActivity.class);
        intent.putExtra("source_activity_key", new ComponentName(context.getPackageName(), fromActivityName));
        intent.putExtra("max_select_key", 1);
        intent.putExtra(TrainHelperMediaSelectActivity.FILETYPE, 11);
        intent.putExtra(TrainHelperMediaSelectActivity.TITLEKEY, "音频");
        intent.putExtra("out_of_range_toast_key", "一次最多允许上传1个文件");
        ((Activity) context).startActivityForResult(intent, 0);
    }

    public static void goToMsgFileResult(Context context) {
        StatEngine.tick("TA_app_add_material", "0");
        // Delegates to the host app's page router; the result comes back under request code 199.
        HostInterfaceManager.getThGoPage().go2MsgFileResultActivity((Activity) context, true, 199);
    }

    /**
     * Opens the host attachment picker on the net-disk browse activity, allowing one file with
     * extension doc, docx, ppt, pptx or pdf; the result comes back under request code 111.
     */
    public static void pickFileFromNetDisk(Context context) {
        StatEngine.tick("TA_app_add_material", "0");
        ArrayList<String> fileExt = new ArrayList<String>();
        fileExt.add("doc");
        fileExt.add("docx");
        fileExt.add("ppt");
        fileExt.add("pptx");
        fileExt.add("pdf");

        HostInterfaceManager.getIFileAttach().goToAttach((Activity) context, 111, 1, "一次最多允许上传1个文件",
                null, new ComponentName(context.getPackageName(), "com.mibetra.fs.biz_function.subbiz_fsnetdisk.ui.FSNetDiskBrowseActivity"), fileExt, false);
    }

    /**
     * Opens the upload screen with upload_file_type 3; startDocFileUpload below differs only in
     * passing 0. Neither one waits for a result.
     */
    public static void startFileUpload(Context context) {
        Intent intent = new Intent(context, TrainHelperFileUploadActivity.class);
        intent.putExtra("upload_file_type", 3);
        context.startActivity(intent);
    }

    public static void startDocFileUpload(Context context) {
        Intent intent = new Intent(context, TrainHelperFileUploadActivity.class);
        intent.putExtra("upload_file_type", 0);
        context.startActivity(intent);
    }

    public static void startAudioUpload(Context context) {
        context.startActivity(new Intent(context, TrainHelperAudioUploadActivity.class));
    }

    public static void startExternalLink(Activity activity) {
        activity.startActivity(new Intent(activity, TrainHelperExternalLinkActivity.class));
    }

    /**
     * Does nothing for a null item; otherwise passes the course id and cover path as extras.
     */
    public static void openCourseDetail(Context context, CourserVO item) {
        if (item != null) {
            Intent intent = new Intent(context, TrainHelperDetailActivity.class);
            intent.putExtra("courseId", item.id);
            intent.putExtra("courseCoverPath", item.cover);
            context.startActivity(intent);
        }
    }

    /**
     * Skips a null intent instead of handing it to startActivity.
     */
    public static void startIntentIfPresent(Context context, Intent intent) {
        if (intent != null) {
            context.startActivity(intent);
        }
    }

}
