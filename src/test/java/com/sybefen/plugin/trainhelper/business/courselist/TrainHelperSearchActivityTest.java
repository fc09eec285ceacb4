package com.sybefen.plugin.trainhelper.business.courselist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.sybefen.fscommon_res.view.FCSearchBar;
import com.sybefen.fshttp.server.TrainServer;
import com.sybefen.plugin.trainhelper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A submitted keyword shows the server's matching courses and is kept in the history; picking it searches again. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperSearchActivityTest {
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
    public void submitShowsKeywordCoursesAndKeepsHistory() throws Exception {
        TrainHelperSearchActivity activity = Robolectric.buildActivity(TrainHelperSearchActivity.class).setup().get();
        FCSearchBar bar = (FCSearchBar) activity.findViewById(R.id.search_bar);
        bar.setText("产品");
        bar.getSearchEditTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> texts = awaitText(activity.getWindow().getDecorView(), "产品功能概览");
        assertTrue(texts.contains("产品价格体系"));
        assertFalse(texts.contains("公司介绍"));

        // A new search screen lists the key; picking it shows the courses again.
        TrainHelperSearchActivity again = Robolectric.buildActivity(TrainHelperSearchActivity.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.history_listview);
        assertEquals("产品", history.getItemAtPosition(0));
        history.performItemClick(null, 0, 0);
        awaitText(again.getWindow().getDecorView(), "产品价格体系");
    }

    static List<String> awaitText(View root, String text) throws InterruptedException {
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
