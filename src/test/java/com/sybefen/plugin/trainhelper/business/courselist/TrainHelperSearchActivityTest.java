/*
 * Tests TrainHelperSearchActivity against TestServer. search fills the search bar and fires the
 * keyboard's search action, and matches appear once the server answers. The first test checks
 * matching and the kept history across two activity instances. The second restarts the server with
 * an enlarged seed and stops it between footer taps to force one failed page load.
 */
package com.sybefen.plugin.trainhelper.business.courselist;

import static com.sybefen.plugin.trainhelper.TestServer.await;
import static com.sybefen.plugin.trainhelper.TestServer.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sybefen.cmviews.xlistview.XListView;
import com.sybefen.fscommon_res.view.FCSearchBar;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/** A submitted keyword shows the server's matching courses and is kept in the history; picking it searches again. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperSearchActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void submitShowsKeywordCoursesAndKeepsHistory() throws Exception {
        TrainHelperSearchActivity activity = search("产品");
        List<String> texts = awaitText(activity, "产品功能概览");
        assertTrue(texts.contains("产品价格体系"));
        // A course without the keyword must not be listed.
        assertFalse(texts.contains("公司介绍"));

        // A new search screen lists the key; picking it shows the courses again.
        TrainHelperSearchActivity again = Robolectric.buildActivity(TrainHelperSearchActivity.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.history_listview);
        // The first history row is the keyword just searched, kept past the first activity.
        assertEquals("产品", history.getItemAtPosition(0));
        // No row view is passed; position 0 and id 0 stand for the first history entry.
        history.performItemClick(null, 0, 0);
        awaitText(again, "产品价格体系");
    }

    /** 22 matches, 20 a page: a next page that fails while the server is away comes with the next tap on the footer. */
    @Test
    public void failedNextPageLoadsOnNextTry() throws Exception {
        JSONObject seed = server.seed();
        JSONObject course = seed.getJSONArray("courses").getJSONObject(5);
        for (int i = 0; i < 20; i++) {
            // Twenty copies of the sixth seeded course, with ids 5000 to 5019 and names 产品课0 to
            // 产品课19, all containing the keyword.
            JSONObject more = (JSONObject) course.clone();
            more.put("id", 5000 + i);
            more.put("name", "产品课" + i);
            seed.getJSONArray("courses").add(more);
        }
        // The seed is written to a temporary directory as seed.json, and the server is restarted
        // while trainhelper.seed names it. The property is cleared right after start, whether or
        // not start succeeds.
        File dir = Files.createTempDirectory("seed").toFile();
        Files.write(new File(dir, "seed.json").toPath(), JSON.toJSONString(seed).getBytes(StandardCharsets.UTF_8));
        server.stop();
        System.setProperty("trainhelper.seed", dir.getPath());
        try {
            server.start();
        } finally {
            System.clearProperty("trainhelper.seed");
        }

        TrainHelperSearchActivity activity = search("产品");
        awaitText(activity, "产品课0");
        final XListView list = (XListView) activity.findViewById(R.id.courseListView);
        // With 22 matches and 20 to a page, the first page fills 10 rows and the second brings 2
        // courses, which is one more row: rows + 1.
        final int rows = list.getAdapter().getCount(); // two courses a row
        // With the server down, the footer tap's request fails; the wait ends when the footer's
        // progress bar is no longer visible.
        server.stop();
        list.getFooterView().performClick();
        await("load-more failed", new Callable<Boolean>() {
            public Boolean call() {
                return list.getFooterView().findViewById(com.sybefen.cmviews.R.id.progress_bar).getVisibility() != View.VISIBLE;
            }
        });
        server.start();
        // The same footer with the server back: the retried page must now arrive.
        list.getFooterView().performClick();
        await("next page", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows + 1;
            }
        });
    }

    private static TrainHelperSearchActivity search(String key) {
        TrainHelperSearchActivity activity = Robolectric.buildActivity(TrainHelperSearchActivity.class).setup().get();
        FCSearchBar bar = (FCSearchBar) activity.findViewById(R.id.search_bar);
        bar.setText(key);
        // onEditorAction with IME_ACTION_SEARCH stands in for the keyboard's search key.
        bar.getSearchEditTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }
}
