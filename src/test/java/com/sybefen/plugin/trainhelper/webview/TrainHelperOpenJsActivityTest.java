/*
 * Opens the generic H5 screen through open, which sets the url extra and, only when given, the
 * title extra, then reads the result off the built activity. The title is read from the shared
 * title bar's centre text. The page's bridge calls are driven as on the other screens, and the
 * host's reply page is answered through receiveResult.
 */
package com.sybefen.plugin.trainhelper.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibetra.fs.js.BaseJavascriptBridge;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.sybefen.plugin.trainhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The generic H5 screen: its title rules, and a page's replyCourse answered from the host's reply page. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperOpenJsActivityTest {
    /**
     * Carries both an fs_nav_title value for the title fallback and a tid, and is expected to be
     * loaded unchanged.
     */
    private static final String URL = "http://127.0.0.1:18080/fsh5/train/5.6/index.html?fs_nav_title=Nav&tid=7";

    @Test
    public void titleFromExtraElseUrlElseDefault() {
        // A title extra wins over the URL's fs_nav_title; with neither, the screen falls back to
        // 培训助手.
        assertEquals("Given", title(open(URL, "Given")));
        assertEquals("Nav", title(open(URL, null)));
        assertEquals("培训助手", title(open("http://127.0.0.1:18080/fsh5/train/5.6/index.html", null)));
    }

    @Test
    public void replyCourseAnswersWithTheReply() {
        TrainHelperOpenJsActivity activity = open(URL, null);
        // The WebView is taken as the first child of fl_content rather than found by id.
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.fl_content)).getChildAt(0);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        BaseJavascriptBridge bridge = (BaseJavascriptBridge) shadowOf(webView).getJavascriptInterface("FSJsBridge");
        bridge.invoke("replyCourse", "{\"courseID\":\"101\"}", 5);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(HostInterfaceManager.ACTION_REPLY, started.intent.getAction());
        // The reply page is started with the bridge's sequence number 5 as its request code, and
        // the answer below carries the same number.
        assertEquals(5, started.requestCode);
        String vo = "{\"mCourseID\":\"101\",\"mReplyID\":\"r9\",\"mPeopleID\":\"1001\",\"mPeopleName\":\"Trainee\","
                + "\"mReplyType\":1,\"content\":\"Nice course\"}";
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("vo_key", vo));
        shadowOf(Looper.getMainLooper()).idle();

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer contains replyEssay along with the returned reply's id and content.
        assertTrue(js, js.contains("fsJsBridgeResponse(5,") && js.contains("replyEssay")
                && js.contains("r9") && js.contains("Nice course"));
    }

    private static TrainHelperOpenJsActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainHelperOpenJsActivity.class)
                .putExtra("url", url);
        if (title != null) intent.putExtra("title", title);
        TrainHelperOpenJsActivity activity = Robolectric.buildActivity(TrainHelperOpenJsActivity.class, intent).setup().get();
        // Idling runs the work the activity posted during setup, so the caller sees its result.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(com.sybefen.fscommon_res.R.id.txtCenter)).getText().toString();
    }
}
