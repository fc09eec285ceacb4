/*
 * These tests check the home screen against the test server. The screen opens on the course hall,
 * where a channel tab swaps in that channel's courses. Over the hall opens an operation dialog
 * whose page is driven through its JavaScript bridge. Version fields seeded on the server trigger
 * either the force-upgrade dialog or the upgrade dialog. Each test builds a fresh activity after
 * the `server` rule is in place, so any seeding must happen before `buildActivity`.
 */
package com.sybefen.plugin.trainhelper.business.homepage;

import static com.sybefen.plugin.trainhelper.TestServer.await;
import static com.sybefen.plugin.trainhelper.TestServer.awaitDialog;
import static com.sybefen.plugin.trainhelper.TestServer.awaitText;
import static com.sybefen.plugin.trainhelper.TestServer.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.ErrorCode;

import com.sybefen.plugin.trainhelper.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** The home screen opens on the course hall: the server's channels as tabs and the first channel's courses; a tab shows its own. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperHomeActivityTest {
    /**
     * One test server per test, so values seeded by one test never reach another.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void courseHallShowsChannelsAndCourses() throws Exception {
        // The channel list and the courses arrive from the server after setup, so the first lookup
        // waits on a text rather than reading the views at once.
        TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        List<String> texts = awaitText(activity, "公司介绍");
        assertTrue(texts.contains("销售技巧"));
        assertTrue(texts.contains("产品知识"));
        // This course title belongs to another channel, so it must be absent until that tab is
        // chosen.
        assertFalse(texts.contains("产品功能概览"));

        // Choosing the tab replaces the course list; the first channel's title vanishing proves a
        // swap rather than an append.
        clickText(activity, "产品知识");
        texts = awaitText(activity, "产品功能概览");
        assertTrue(texts.contains("产品价格体系"));
        assertFalse(texts.contains("公司介绍"));
    }

    /** The operation dialog opens over the home screen with the server's page; its bridge resizes (capped), opens the host page and closes it. */
    @Test
    public void operationDialogShowsPageAndBridgeActs() throws Exception {
        final TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        // The fragment is added asynchronously, and `getDialog()` stays null until the fragment
        // has built its dialog, so both must be true before `findViewById` can be used.
        await("operation dialog", () -> dialog(activity) != null && dialog(activity).getDialog() != null);
        DialogFragment dialog = dialog(activity);
        WebView web = (WebView) dialog.getDialog().findViewById(R.id.wv_content);
        // The page URL is the server root plus the operation page with the operation id, here 1.
        assertEquals(WebApiUtils.requestUrl + "fsh5/operation/index.html?id=1", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("TrainhelperBridge");
        Method handle = bridge.getClass().getMethod("handle", String.class, String.class, String.class);
        // Lets the reflective call through even when the bridge's class isn't public.
        handle.setAccessible(true);

        // A height of 100000 is far beyond the cap, so the wait below only passes if the height
        // was clamped: on a 1280-pixel-high screen, 1280 * 3 / 4 = 960.
        handle.invoke(bridge, "setWebContentSize", "100", "100000");
        await("resized", () -> dialog.getView().getLayoutParams().height == FSScreen.getScreenHeight() * 3 / 4);
        // The width is not capped and is read as dips: 100 becomes `dip2px(activity, 100)` pixels.
        assertEquals(FSScreen.dip2px(activity, 100), dialog.getView().getLayoutParams().width);

        // Opening a page both starts the host's web screen and dismisses the dialog; the empty
        // second argument is accepted.
        handle.invoke(bridge, "openWebView", "http://example.invalid/page", "");
        Intent host = shadowOf(activity).getNextStartedActivity();
        assertEquals(HostInterfaceManager.ACTION_JSAPI_WEB, host.getAction());
        assertEquals("http://example.invalid/page", host.getStringExtra("url"));
        // Once dismissed, the fragment leaves the manager, so `dialog` returns null.
        await("closed", () -> dialog(activity) == null);
    }

    /**
     * Returns the first attached `DialogFragment`, or null when there is none; the awaits call it
     * afresh each poll because it changes over time.
     */
    private static DialogFragment dialog(TrainHelperHomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    /** A client older than the oldest version served gets -1901: the force-upgrade dialog's OK opens the market and closes the screen. */
    @Test
    public void tooOldClientIsSentToTheMarket() throws Exception {
        // With the oldest served version above the client's, the server answers with the
        // force-upgrade error.
        server.seed().put("oldestVersion", "2.0");
        TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        Dialog dialog = awaitDialog(ErrorCode.NEED_UPGRADE_ALERT.clientMsg);
        dialog.findViewById(R.id.button_mydialog_enter).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from the running package's own name, so it holds for any
        // application id.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertTrue(activity.isFinishing());
    }

    /** A client older than the newest version: the course hall's attention dialog, whose button closes the screen. */
    @Test
    public void olderClientIsAskedToUpgrade() throws Exception {
        // Only the newest version is raised here, so the client is still allowed and gets the
        // milder dialog instead of the error.
        server.seed().put("newestVersion", "1.1");
        TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        Dialog dialog = awaitDialog("当前版本过低，请升级到云途办公最新版本！");
        dialog.findViewById(R.id.button_mydialog_enter).performClick();
        assertTrue(activity.isFinishing());
    }
}
