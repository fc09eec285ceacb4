/*
 * Drives the home screen's task tab through one scenario in Robolectric. The tab's WebView page
 * calls into Java through the bridge registered as "FSJsBridge", and each bridge call takes effect
 * only after the main looper is idled. The same activity, WebView and bridge are reused for every
 * step, so the order matters: the reply, tab switch and back-press steps all rely on the page
 * loaded by the first click.
 */
package com.sybefen.plugin.trainhelper.business.task;

import static com.sybefen.plugin.trainhelper.TestServer.findWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;

/** The task tab loads the H5 task page; its openTaskDetail opens the generic H5 screen on the task's URL; replyCourse gets its answer;
 * shown again it is sent back to the task list, and back walks its web history before closing the screen. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperTaskFragmentTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void openTaskDetailOpensTaskPage() {
        TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        activity.findViewById(R.id.tv_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        // The task tab loads the embedded H5 entry page with the embed and fromapp flags and the
        // task route in the fragment.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/index.html?embed=1&fromapp=1#/task"));

        BaseJavascriptBridge bridge = (BaseJavascriptBridge) shadowOf(webView).getJavascriptInterface("FSJsBridge");
        // The last argument is the call's sequence number. taskId 2 reaches the new screen as the
        // tid query value, and the title is passed through unchanged.
        bridge.invoke("function.trainAssistant.openTaskDetail", "{\"taskId\":2,\"title\":\"Sales task\"}", 3);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainHelperOpenJsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("&fromapp=1&tid=2#/task/detail?_k=f5b22e"));
        assertEquals("Sales task", next.getStringExtra("title"));

        // the home screen hands the host reply page's result down to the tab's page
        bridge.invoke("replyCourse", "{\"courseID\":\"101\"}", 4);
        shadowOf(Looper.getMainLooper()).idle();
        // replyCourse starts the reply page for a result, so no answer exists until receiveResult
        // feeds back the reply JSON under vo_key.
        ShadowActivity.IntentForResult reply = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(reply.intent, Activity.RESULT_OK,
                new Intent().putExtra("vo_key",
                        "{\"mCourseID\":\"101\",\"mReplyID\":\"r9\",\"mReplyType\":1,\"content\":\"Nice\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer reuses sequence number 4 from the invoke and carries the reply id r9 from the
        // returned JSON.
        assertTrue(js, js.contains("fsJsBridgeResponse(4,") && js.contains("r9"));

        // shown again after another tab, the page is sent back to its task list
        activity.findViewById(R.id.tv_course_hall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Overwriting the last evaluated script here means the check below can pass only on a
        // script sent when the tab is shown again, not on the one sent when it was hidden.
        webView.evaluateJavascript("void 0", null); // the page's last script while hidden (hiding sends one too)
        activity.findViewById(R.id.tv_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("fsJsBridgeHandle(\"switchToTaskList\""));

        // back walks the page's own history first, and closes the screen only when there is none left
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        // With the entry page and a detail route in the history, exactly one back step is possible
        // before the history runs out.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl().replace("#/task", "#/task/detail"));
        activity.onBackPressed();
        // The first press goes back inside the WebView instead of finishing the activity.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With no history left, the goBack count stays at 1 and the press closes the home screen.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
