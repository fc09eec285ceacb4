package com.sybefen.plugin.trainhelper.business.homepage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybefen.fshttp.server.TrainServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The home screen opens on the course hall: the server's channels as tabs and the first channel's courses; a tab shows its own. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperHomeActivityTest {
    private TrainServer server;

    @Before
    public void startServer() throws Exception {
        System.setProperty("trainhelper.server", "http://127.0.0.1:0/");
        server = new TrainServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void courseHallShowsChannelsAndCourses() throws Exception {
        TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = awaitText(root, "公司介绍");
        assertTrue(texts.contains("销售技巧"));
        assertTrue(texts.contains("产品知识"));
        assertFalse(texts.contains("产品功能概览"));

        ArrayList<View> tabs = new ArrayList<>();
        root.findViewsWithText(tabs, "产品知识", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        texts = awaitText(root, "产品功能概览");
        assertTrue(texts.contains("产品价格体系"));
        assertFalse(texts.contains("公司介绍"));
    }

    private static List<String> awaitText(View root, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(root, texts);
            if (texts.contains(text)) {
                return texts;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(text + " not shown in " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
