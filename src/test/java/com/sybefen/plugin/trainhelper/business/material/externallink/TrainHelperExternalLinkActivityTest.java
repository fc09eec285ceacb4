package com.sybefen.plugin.trainhelper.business.material.externallink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sybefen.fshttp.server.TrainServer;
import com.sybefen.plugin.trainhelper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** A link material goes to the server's resource store with its fields; a link that isn't http(s) is refused. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperExternalLinkActivityTest {
    private TrainServer server;
    private TrainHelperExternalLinkActivity activity;

    @Before
    public void open() throws Exception {
        System.setProperty("trainhelper.server", "http://127.0.0.1:0/");
        server = new TrainServer();
        server.start();
        activity = Robolectric.buildActivity(TrainHelperExternalLinkActivity.class).setup().get();
        // the host's administrator picker answers with one administrator
        activity.findViewById(R.id.auth_employee_list_container).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_administrator_string", "[{\"M1\":\"1002\",\"M2\":\"Lee\"}]"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void linkIsSubmittedToResourceStore() throws Exception {
        submit("https://example.com/guide", "入职指南");
        long end = System.currentTimeMillis() + 10000;
        while (server.resources().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, server.resources().size());
        JSONObject res = server.resources().get(0);
        assertEquals("入职指南", res.getString("name"));
        assertEquals(3, res.getIntValue("type"));
        assertEquals("https://example.com/guide", res.getString("path"));
        assertEquals(Arrays.asList(1002), res.getJSONArray("managerIds").toJavaList(Integer.class));
    }

    @Test
    public void nonHttpLinkShowsErrorAndSendsNothing() throws Exception {
        submit("ftp://example.com/guide", "入职指南");
        assertEquals("链接地址必须以http://或者https://开头", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.resources().isEmpty());
    }

    private void submit(String link, String title) {
        ((EditText) activity.findViewById(R.id.et_link)).setText(link);
        ((EditText) activity.findViewById(R.id.et_title)).setText(title);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "提交", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
