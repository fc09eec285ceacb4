/*
 * Fills the external-link form, picks an administrator and taps 提交. It checks what the test
 * server's resource store received: name, type 3, path and the manager id 1002. A second test
 * shows that a non-http(s) link is refused with a toast before any request is made.
 */
package com.sybefen.plugin.trainhelper.business.material.externallink;

import static com.sybefen.plugin.trainhelper.TestServer.await;
import static com.sybefen.plugin.trainhelper.TestServer.clickText;
import static com.sybefen.plugin.trainhelper.TestServer.pickAdministrator;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** A link material goes to the server's resource store with its fields; a link that isn't http(s) is refused. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperExternalLinkActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    private TrainHelperExternalLinkActivity activity;

    @Before
    public void open() {
        // The administrator is picked once per test, before any field is filled, so every
        // submission carries a manager.
        activity = Robolectric.buildActivity(TrainHelperExternalLinkActivity.class).setup().get();
        pickAdministrator(activity);
    }

    @Test
    public void linkIsSubmittedToResourceStore() throws Exception {
        // The scheme is upper case, so this passing shows the http(s) check ignores case.
        submit("HTTPS://example.com/guide", "入职指南");
        await("resource stored", new Callable<Boolean>() {
            public Boolean call() {
                return !server.resources().isEmpty();
            }
        });
        assertEquals(1, server.resources().size());
        JSONObject res = server.resources().get(0);
        assertEquals("入职指南", res.getString("name"));
        // Type 3 is what the server stores for a link material.
        assertEquals(3, res.getIntValue("type"));
        assertEquals("HTTPS://example.com/guide", res.getString("path"));
        // 1002 is the id of the administrator chosen in `open`.
        assertEquals(Arrays.asList(1002), res.getJSONArray("managerIds").toJavaList(Integer.class));
    }

    @Test
    public void nonHttpLinkShowsErrorAndSendsNothing() throws Exception {
        submit("ftp://example.com/guide", "入职指南");
        // The refusal is immediate: the toast is already shown after one drain of the main looper.
        assertEquals("链接地址必须以http://或者https://开头", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the server before the store is checked for
        // emptiness.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.resources().isEmpty());
    }

    /**
     * Both fields are set before the tap, and the looper is drained so the click handler's posted
     * work runs.
     */
    private void submit(String link, String title) {
        ((EditText) activity.findViewById(R.id.et_link)).setText(link);
        ((EditText) activity.findViewById(R.id.et_title)).setText(title);
        clickText(activity, "提交");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
