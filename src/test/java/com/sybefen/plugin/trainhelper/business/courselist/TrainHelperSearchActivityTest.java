package com.sybefen.plugin.trainhelper.business.courselist;

import static com.sybefen.plugin.trainhelper.TestServer.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.sybefen.fscommon_res.view.FCSearchBar;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A submitted keyword shows the server's matching courses and is kept in the history; picking it searches again. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperSearchActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void submitShowsKeywordCoursesAndKeepsHistory() throws Exception {
        TrainHelperSearchActivity activity = Robolectric.buildActivity(TrainHelperSearchActivity.class).setup().get();
        FCSearchBar bar = (FCSearchBar) activity.findViewById(R.id.search_bar);
        bar.setText("产品");
        bar.getSearchEditTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> texts = awaitText(activity, "产品功能概览");
        assertTrue(texts.contains("产品价格体系"));
        assertFalse(texts.contains("公司介绍"));

        // A new search screen lists the key; picking it shows the courses again.
        TrainHelperSearchActivity again = Robolectric.buildActivity(TrainHelperSearchActivity.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.history_listview);
        assertEquals("产品", history.getItemAtPosition(0));
        history.performItemClick(null, 0, 0);
        awaitText(again, "产品价格体系");
    }
}
