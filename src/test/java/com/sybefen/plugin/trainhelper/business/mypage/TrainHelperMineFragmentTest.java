/*
 * Caches one video for each of four courses through the course cache picker, then opens the home
 * screen's mine tab. It checks that the embedded page loads, and that it is sent an
 * `updateMyCollect` call with at most three distinct cached courses. Each course's name must match
 * its id. It then invokes the page's `openWebview` through the `FSJsBridge` interface and expects
 * the generic H5 screen to start with that URL.
 */
package com.sybefen.plugin.trainhelper.business.mypage;

import static com.sybefen.plugin.trainhelper.TestServer.await;
import static com.sybefen.plugin.trainhelper.TestServer.findWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mibetra.fs.js.BaseJavascriptBridge;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;
import com.sybefen.plugin.trainhelper.beans.CourseDetail;
import com.sybefen.plugin.trainhelper.business.homepage.TrainHelperHomeActivity;
import com.sybefen.plugin.trainhelper.business.offlinecache.cachecourse.TrainHelperCacheCourseActivity;
import com.sybefen.plugin.trainhelper.webview.TrainHelperOpenJsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The mine tab loads the H5 page, hands it the offline cache list (three cached courses at most), and its openWebview opens the generic H5 screen. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperMineFragmentTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void minePageGetsCacheListAndOpensWebview() throws Exception {
        // the videos of four courses cached through the course cache picker, as a user does
        TestServer.wifi();
        // Map iteration order is not fixed, but the checks below do not depend on it.
        Map<String, String> names = Map.of("101", "公司介绍", "103", "邮件与日程", "201", "电话销售入门", "301", "产品功能概览");
        for (Map.Entry<String, String> c : names.entrySet()) {
            CourseDetail course = new CourseDetail();
            course.id = Integer.parseInt(c.getKey());
            course.name = c.getValue();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainHelperCacheCourseActivity.class)
                    .putExtra("trainHelperSourceType", 0).putExtra("ea", "").putExtra("trainType", 0)
                    .putExtra("video_cache_course", course);
            // One picker activity per course, each listing that course's single video.
            ListView list = Robolectric.buildActivity(TrainHelperCacheCourseActivity.class, intent).setup().get()
                    .findViewById(R.id.list_content);
            await("video listed", () -> list.getChildCount() == 1);
            ImageView icon = list.getChildAt(0).findViewById(R.id.iv_download_icon);
            icon.performClick();
            // The icon turns into the finished drawable only after the whole file is on disk.
            await("downloaded", () -> icon.getDrawable() != null
                    && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.trainhelper_download_complete);
        }

        TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        // The mine page is built on this click, and the looper drain lets it load and evaluate the
        // bridge call.
        activity.findViewById(R.id.tv_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        // The page opens embedded, flagged as from the app, at its `mybelongs` route.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/index.html?embed=1&fromapp=1#/mybelongs"));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("if (window.fsJsBridgeHandle) { fsJsBridgeHandle(\"updateMyCollect\", "));
        // the page gets three of the cached courses at most, each once
        JSONArray courses = JSON.parseObject((String) JSON.parse(js.substring(js.indexOf(", ") + 2, js.lastIndexOf(");"))))
                .getJSONArray("courseList");
        // Four courses are cached, but the page gets three.
        assertEquals(3, courses.size());
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            String id = courses.getJSONObject(i).getString("courseId");
            assertEquals(names.get(id), courses.getJSONObject(i).getString("courseName"));
            ids.add(id);
        }
        // Three distinct ids show that no course is sent twice.
        assertEquals(3, ids.size());

        BaseJavascriptBridge bridge = (BaseJavascriptBridge) shadowOf(webView).getJavascriptInterface("FSJsBridge");
        String url = "http://127.0.0.1/fsh5/train/5.6/index.html#/collect";
        // The method is named with its `function.trainAssistant.` prefix, and the url travels
        // inside a JSON object.
        bridge.invoke("function.trainAssistant.openWebview", "{\"url\":\"" + url + "\"}", 4);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainHelperOpenJsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }
}
