package com.sybefen.plugin.trainhelper.business.mypage;

import static com.sybefen.plugin.trainhelper.TestServer.findWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.mibetra.fs.js.BaseJavascriptBridge;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;
import com.sybefen.plugin.trainhelper.business.homepage.TrainHelperHomeActivity;
import com.sybefen.plugin.trainhelper.webview.TrainHelperOpenJsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mine tab loads the H5 page, hands it the offline cache list, and its openWebview opens the generic H5 screen. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperMineFragmentTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void minePageGetsCacheListAndOpensWebview() {
        TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        activity.findViewById(R.id.tv_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/index.html?embed=1&fromapp=1#/mybelongs"));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("updateMyCollect") && js.contains("courseList"));

        BaseJavascriptBridge bridge = (BaseJavascriptBridge) shadowOf(webView).getJavascriptInterface("FSJsBridge");
        String url = "http://127.0.0.1/fsh5/train/5.6/index.html#/collect";
        bridge.invoke("function.trainAssistant.openWebview", "{\"url\":\"" + url + "\"}", 4);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainHelperOpenJsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }
}
