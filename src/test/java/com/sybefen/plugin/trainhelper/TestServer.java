/*
 * Used as a JUnit rule, wraps each test in a running TrainServer; it also holds the Robolectric
 * helpers that screen tests share for waiting, reading and tapping. All waiting goes through
 * await, which advances the main looper's clock in 100 ms steps and sleeps briefly in real time,
 * so that both background work and delayed posts get to run. awaitText and awaitDialog build on
 * await with texts, which collects the whole text of every shown TextView. wifi and
 * pickAdministrator prepare the network state and a picker answer before the code that needs them.
 */
package com.sybefen.plugin.trainhelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sybefen.fshttp.server.TrainServer;
import com.sybefen.fshttp.web.http.WebApiUtils;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * As a {@code @Rule}: the server replacement on a free port around each test. The static helpers are the
 * set-up and waiting that several screen tests share.
 */
public class TestServer extends TrainServer implements TestRule {

    @Override
    public Statement apply(final Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // Port 0 is set before every start(), so each test begins from the same address
                // setting; stop() runs in finally, even when the test fails.
                System.setProperty(WebApiUtils.SERVER_PROPERTY, "http://127.0.0.1:0/");
                start();
                try {
                    test.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    /** Wifi as the active network: the code asks before downloading over mobile data, Robolectric's default. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state CONNECTED, type TYPE_WIFI, subtype 0, available, and state
        // CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (advancing its clock for delays and animations) until the condition holds; 15 s at most. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // Each round advances the looper 100 ms, then checks, then sleeps 20 ms, so even a
        // condition that is already true costs one round. The 15 s limit is wall time, while the
        // looper clock moves 100 ms each round, so a 10 s delayed post fires after 100 rounds.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
        }
        throw new AssertionError(what);
    }

    /** Waits until the screen shows the text; returns its visible texts. */
    public static List<String> awaitText(Activity activity, final String text) throws Exception {
        final View root = activity.getWindow().getDecorView();
        try {
            await(text, new Callable<Boolean>() {
                public Boolean call() {
                    // List.contains compares whole strings, so "0" matches a TextView showing
                    // exactly 0, not one showing 10.
                    return texts(root).contains(text);
                }
            });
        } catch (AssertionError e) {
            // Rethrown with the texts seen at the moment of failure, which the bare timeout
            // message lacks.
            throw new AssertionError(text + " not shown in " + texts(root));
        }
        // Read again after the wait, so the list reflects the last looper round.
        return texts(root);
    }

    /** Waits for a showing dialog with the text, among all shown: the home screen's operation dialog may land at any time. */
    public static Dialog awaitDialog(final String text) throws Exception {
        final Dialog[] found = new Dialog[1];
        await(text, new Callable<Boolean>() {
            public Boolean call() {
                // Every shown dialog is scanned each round; if several match, the last one in the
                // list is kept.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) found[0] = d;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The texts of the shown TextViews under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown is skipped with its subtree; unlike Start's printout,
        // zero-height views and empty texts are kept.
        if (!view.isShown()) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches on case-insensitive containment, so a longer label that
        // holds the text also counts; with no match, get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The first shown WebView under the view. */
    public static WebView findWebView(View view) {
        // Depth-first, parent before children; a WebView under a hidden parent is not shown, so it
        // is never returned.
        if (view instanceof WebView && view.isShown()) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the administrators row; the host's administrator picker answers with one administrator (1002). */
    public static void pickAdministrator(Activity activity) {
        activity.findViewById(R.id.auth_employee_list_container).performClick();
        // Fails unless the tap started an activity for result with request code 1; if nothing was
        // started, the null result ends in a NullPointerException.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        // The reply's JSON array holds a single entry, so exactly one administrator, with M1 1002,
        // comes back with RESULT_OK.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_administrator_string", "[{\"M1\":\"1002\",\"M2\":\"Lee\"}]"));
    }
}
