/*
 * Exercises the page bridge's handlers on two screens through one helper, call. It invokes an
 * action on a WebView's "FSJsBridge" object, idles the main looper and returns the last script
 * sent to the page. The first half works on the home screen's task tab and reads the intents it
 * starts. The second builds a detail screen for course 101 and checks its page's answers and the
 * completion text it shows. That screen's handlers exist only after its page reports it has
 * finished, so onPageFinished must be called before any call on that page.
 */
package com.sybefen.plugin.trainhelper.handler;

import static com.sybefen.plugin.trainhelper.TestServer.awaitDialog;
import static com.sybefen.plugin.trainhelper.TestServer.awaitText;
import static com.sybefen.plugin.trainhelper.TestServer.findWebView;
import static com.sybefen.plugin.trainhelper.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.mibetra.fs.js.BaseJavascriptBridge;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.mibetra.fs.pluginapi.crm.old_beans.FeedAttachEntity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;
import com.sybefen.plugin.trainhelper.business.coursedetail.TrainHelperDetailActivity;
import com.sybefen.plugin.trainhelper.business.homepage.TrainHelperHomeActivity;
import com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache.TrainHelperOfflineCacheActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The page bridge's handlers: from the task tab checkDetail opens the detail screen, showAnnex the host's file
 * preview, showAlertMessage an alert, openOfflineCache the cache screen; on the detail screen changeCourseware
 * and checkDetail switch the shown courseware/course, takeInExamination opens the host's exam page and renders
 * the exam on return, and a changeCourseware without courseware is answered with the invalid-parameter code.
 */
@RunWith(RobolectricTestRunner.class)
public class JsHandlersTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void handlersOpenScreensAndAnswerPage() throws Exception {
        TrainHelperHomeActivity home = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        home.findViewById(R.id.tv_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView tab = findWebView(home.getWindow().getDecorView());

        // A trainType of 1 from the page arrives as trainHelperSourceType 2 on the detail intent,
        // while courseID and ea are passed on as strings.
        String js = call(tab, "checkDetail", "{\"courseID\":\"102\",\"ea\":\"ea2\",\"trainType\":1}", 1);
        // The response payload is embedded as a string inside the script, so its quotes appear
        // escaped; errorCode 0 marks success.
        assertTrue(js, js.contains("fsJsBridgeResponse(1,") && js.contains("\\\"errorCode\\\":0"));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(TrainHelperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("courseId"));
        assertEquals("ea2", detail.getStringExtra("ea"));
        assertEquals(2, detail.getIntExtra("trainHelperSourceType", 0));

        // The page's file fields become a FeedAttachEntity handed to the host's preview action.
        // The capitalised XLSX name still yields previewFormat 2.
        call(tab, "showAnnex", "{\"filePath\":\"N_prices.xlsx\",\"fileName\":\"Prices.XLSX\",\"fileSize\":12,\"canPreView\":true}", 2);
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(HostInterfaceManager.ACTION_FILE_PREVIEW, preview.getAction());
        FeedAttachEntity attach = (FeedAttachEntity) preview.getSerializableExtra("attach_key");
        assertEquals("N_prices.xlsx", attach.attachPath);
        assertEquals(12, attach.attachSize);
        assertTrue(attach.canPreview);
        assertEquals(2, attach.previewFormat);

        call(tab, "showAlertMessage", "{\"title\":\"Notice\",\"message\":\"Exam closed\",\"button\":\"Got it\"}", 3);
        // The alert is found by its message, and its title and button text must both be among the
        // texts in its window.
        assertTrue(texts(awaitDialog("Exam closed").getWindow().getDecorView()).containsAll(Arrays.asList("Notice", "Got it")));

        call(tab, "function.trainAssistant.openOfflineCache", "{}", 4);
        assertEquals(TrainHelperOfflineCacheActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The course detail screen registers its page's handlers once the page reports it has loaded.
        ActivityController<TrainHelperDetailActivity> controller = Robolectric.buildActivity(TrainHelperDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainHelperDetailActivity.class).putExtra("courseId", 101)).setup();
        Activity a = controller.get();
        // This is course 101's completion-rule text. Waiting for it ensures the course has loaded
        // before the page is used.
        awaitText(a, "本课程完成标准：学习80%及以上");
        WebView page = findWebView(a.getWindow().getDecorView());
        // Robolectric's WebView does not run the page, so the client's onPageFinished is called by
        // hand to make the screen register its handlers.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());

        call(page, "function.trainAssistant.changeCourseware", "{\"courseware\":{\"id\":1003}}", 5);
        // Courseware 1003 has a different completion rule, so the rule text changes in place on
        // the same screen.
        awaitText(a, "本课程完成标准：外链网页学过一次即算完成");
        // Without a courseware object, the handler answers with errorCode -2 instead of switching.
        js = call(page, "function.trainAssistant.changeCourseware", "{\"ea\":\"ea1\"}", 6);
        assertTrue(js, js.contains("fsJsBridgeResponse(6,") && js.contains("\\\"errorCode\\\":-2"));

        String exam = "http://127.0.0.1/fsh5/exam/index.html?id=5";
        call(page, "takeInExamination", "{\"url\":\"" + exam + "\"}", 7);
        Intent examPage = shadowOf(a).getNextStartedActivity();
        assertEquals(HostInterfaceManager.ACTION_JSAPI, examPage.getAction());
        assertEquals(exam, examPage.getStringExtra("url"));
        // Pausing and resuming acts as the return from the exam page, and on resume the screen
        // loads the renderExam script into its page.
        controller.pause().resume();
        assertEquals("javascript:renderExam()", shadowOf(page).getLastLoadedUrl());

        call(page, "checkDetail", "{\"courseID\":\"102\"}", 8);
        awaitText(a, "本课程完成标准：学习2%及以上");
        // On the detail screen, checkDetail switches the course in place and starts no activity,
        // unlike on the task tab.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Returns the last evaluated script even when the handler sent none, in which case the result
     * is whatever the page was sent before.
     */
    private static String call(WebView web, String action, String json, int seq) {
        ((BaseJavascriptBridge) shadowOf(web).getJavascriptInterface("FSJsBridge")).invoke(action, json, seq);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }
}
