package com.sybefen.plugin.trainhelper.business.homepage;

import static com.sybefen.plugin.trainhelper.TestServer.awaitText;
import static com.sybefen.plugin.trainhelper.TestServer.clickText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybefen.plugin.trainhelper.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home screen opens on the course hall: the server's channels as tabs and the first channel's courses; a tab shows its own. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperHomeActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void courseHallShowsChannelsAndCourses() throws Exception {
        TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        List<String> texts = awaitText(activity, "公司介绍");
        assertTrue(texts.contains("销售技巧"));
        assertTrue(texts.contains("产品知识"));
        assertFalse(texts.contains("产品功能概览"));

        clickText(activity, "产品知识");
        texts = awaitText(activity, "产品功能概览");
        assertTrue(texts.contains("产品价格体系"));
        assertFalse(texts.contains("公司介绍"));
    }
}
