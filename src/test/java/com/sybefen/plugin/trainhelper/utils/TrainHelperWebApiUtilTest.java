/*
 * Calls the plug-in's channel and course list requests and collects every callback, success or
 * error, in the shared answers list in arrival order. Answers are delivered off the calling
 * thread, so await polls the main looper until the expected count is in, and each later step
 * clears the list first. With the cache flag set, a request whose result is already cached answers
 * twice: first from the cache, then from the server. Without the flag, or on the first request, it
 * answers once.
 */
package com.sybefen.plugin.trainhelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.plugin.trainhelper.TestServer;
import com.sybefen.plugin.trainhelper.beans.ChannelListsResult;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CourseChannelVO;
import com.sybefen.plugin.trainhelper.beans.CourserVO;
import com.sybefen.plugin.trainhelper.beans.GetCourseListResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Channel and course lists (cache first, then the server) and the error branches, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperWebApiUtilTest {
    @Rule
    public final TestServer server = new TestServer();
    /**
     * Shared by every Recorder in the test, which is why each new request step clears it first.
     */
    private final List<CommonResult> answers = new ArrayList<>();

    @Test
    public void channelListComesFromCacheThenServer() {
        TrainHelperWebApiUtil.getChannelListCached(new Recorder<ChannelListsResult>() {}, true);
        // Nothing is cached yet, so the single answer comes from the server.
        ChannelListsResult fresh = (ChannelListsResult) await(1).get(0);
        assertFalse(fresh.isFromCache());
        assertEquals(7, fresh.courseChannels.size());
        // The fifth channel is a sub-channel whose parentId points at channel 1.
        CourseChannelVO sub = fresh.courseChannels.get(4);
        assertEquals("公司制度", sub.name);
        assertEquals(1, sub.parentId);

        answers.clear();
        TrainHelperWebApiUtil.getChannelListCached(new Recorder<ChannelListsResult>() {}, true);
        // The first request left this list in the cache, so this one answers twice: cache first,
        // then server.
        List<CommonResult> two = await(2);
        assertTrue(two.get(0).isFromCache());
        assertEquals(7, ((ChannelListsResult) two.get(0)).courseChannels.size());
        assertFalse(two.get(1).isFromCache());
    }

    @Test
    public void courseListIsFilteredByChannelAndNameAndCached() {
        // channel 1 holds its sub-channels' courses too
        TrainHelperWebApiUtil.getCourseListCached(1, 1, 20, null, new Recorder<GetCourseListResult>() {}, true);
        assertEquals(Arrays.asList(101, 102, 103), ids(await(1).get(0)));

        answers.clear();
        TrainHelperWebApiUtil.getCourseListCached(1, 1, 20, null, new Recorder<GetCourseListResult>() {}, true);
        List<CommonResult> two = await(2);
        assertTrue(two.get(0).isFromCache());
        assertEquals(Arrays.asList(101, 102, 103), ids(two.get(0)));
        assertFalse(two.get(1).isFromCache());
        assertEquals(Arrays.asList(101, 102, 103), ids(two.get(1)));

        answers.clear();
        // With Integer.MIN_VALUE as the channel and the keyword 销售, only course 201 matches.
        TrainHelperWebApiUtil.getCourseListCached(Integer.MIN_VALUE, 1, 20, "销售", new Recorder<GetCourseListResult>() {}, true);
        assertEquals(Arrays.asList(201), ids(await(1).get(0)));

        answers.clear();
        // Page 2 of size 3 holds the fourth to sixth of the eight courses, here 201, 202 and 301.
        // The cache flag is off, so there is one answer.
        TrainHelperWebApiUtil.getCourseListCached(Integer.MIN_VALUE, 2, 3, null, new Recorder<GetCourseListResult>() {}, false);
        GetCourseListResult page = (GetCourseListResult) await(1).get(0);
        assertEquals(8, page.totalCount);
        assertEquals(Arrays.asList(201, 202, 301), ids(page));
    }

    @Test
    public void errorsReachOnError() {
        // an error code from the server: unknown channel
        TrainHelperWebApiUtil.getCourseListCached(999, 1, 20, null, new Recorder<GetCourseListResult>() {}, false);
        CommonResult error = await(1).get(0);
        assertEquals(-200, error.getErrorCode());
        assertEquals(CommonResult.ERROR_TYPE_BIZ, error.getErrorType());
        assertEquals("该课程频道不存在！", error.getErrorMessage());

        // an HTTP failure: a path the server doesn't know
        String base = WebApiUtils.requestUrl;
        answers.clear();
        // The HTTP status itself becomes the error code, and the type is network rather than
        // business.
        WebApiUtils.requestUrl = base + "nowhere/";
        TrainHelperWebApiUtil.getChannelListCached(new Recorder<ChannelListsResult>() {}, false);
        error = await(1).get(0);
        assertEquals(404, error.getErrorCode());
        assertEquals(CommonResult.ERROR_TYPE_NET, error.getErrorType());

        // a body that doesn't parse: the server's H5 pages are HTML
        answers.clear();
        // Here the request succeeds, but the HTML body cannot be parsed, which is reported as a
        // business error with code 666.
        WebApiUtils.requestUrl = base + "fsh5/";
        TrainHelperWebApiUtil.getChannelListCached(new Recorder<ChannelListsResult>() {}, false);
        error = await(1).get(0);
        assertEquals(666, error.getErrorCode());
        assertEquals(CommonResult.ERROR_TYPE_BIZ, error.getErrorType());
    }

    /**
     * Both outcomes go to the same list, so a test can check the order of cache answers, server
     * answers and errors alike.
     */
    private class Recorder<T extends CommonResult> extends TrainhelperHttpCallback<T> {
        @Override
        public void onError(CommonResult result) {
            answers.add(result);
        }

        @Override
        public void onSuccess(T result) {
            answers.add(result);
        }
    }

    /**
     * Polls for up to ten seconds, idling the main looper so posted callbacks run and yielding so
     * background work can progress. The count must then match exactly, so a missing answer, or an
     * extra one already received, fails the test.
     */
    private List<CommonResult> await(int count) {
        long end = System.currentTimeMillis() + 10000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(count, answers.size());
        return answers;
    }

    private static List<Integer> ids(CommonResult list) {
        List<Integer> ids = new ArrayList<>();
        // Casts without checking, so it accepts only course list results.
        for (CourserVO c : ((GetCourseListResult) list).result) {
            ids.add(c.id);
        }
        return ids;
    }
}
