/*
 * Shows a paged list of courses for one channel id or a search keyword, requesting twenty at a
 * time through the cached web API. The hall fragment drives it through selectChannel, which
 * scrolls to the top and starts a refresh; the list's pull-to-refresh and load-more gestures reach
 * onRefresh and onLoadMore. Every reply goes through one success path, which drops stale pages and
 * advances pageNo. It then merges the results into a position-keyed SparseArray plus an
 * id-to-position index, so a course already shown is replaced in place instead of repeated.
 */
package com.sybefen.plugin.trainhelper.business.courselist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mibetra.fs.common_utils.ToastUtils;
import com.sybefen.cmviews.xlistview.XListView;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.adapters.CourseGridAdapter;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CourserVO;
import com.sybefen.plugin.trainhelper.beans.GetCourseListResult;
import com.sybefen.plugin.trainhelper.utils.FsUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.sybefen.stat_engine.events.StatEvent;
import com.sybefen.stat_engine.events.session.UeEventSession;

import java.util.ArrayList;

public class TrainHelperCourseListFragment extends Fragment implements XListView.IXListViewListener {

    private BaseActivity activity;
    private View emptyView;
    private XListView listView;
    private BaseAdapter adapter;

    private String keyword;

    private boolean fromHall;
    private boolean refreshing;

    /**
     * Next page to request; reset to 1 on refresh and advanced only by network replies.
     */
    private int pageNo = 1;
    /**
     * Maps list position to course, while courseIndexes maps each course id back to its position;
     * clearCourses always empties both together.
     */
    private SparseArray<CourserVO> courses = new SparseArray<>();
    private SparseArray<Integer> courseIndexes = new SparseArray<>();
    private int channelId = Integer.MIN_VALUE;
    private boolean channelChanged = false;


    public static TrainHelperCourseListFragment newInstance(boolean fromHall) {
        TrainHelperCourseListFragment f = new TrainHelperCourseListFragment();
        f.fromHall = fromHall;
        return f;
    }

    public static TrainHelperCourseListFragment newInstanceWithKeyword(boolean fromHall, String keyword) {
        TrainHelperCourseListFragment f = new TrainHelperCourseListFragment();
        f.fromHall = fromHall;
        f.keyword = keyword;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.train_helper_course_list_fragment, container, false);

        emptyView = rootView.findViewById(R.id.empty_view);
        listView = (XListView) rootView.findViewById(R.id.courseListView);
        listView.hideFooter();

        // Only keyword searches load on their own; in channel mode the first load waits for
        // selectChannel.
        refreshIfKeyword();
        return rootView;
    }

    private void refreshIfKeyword() {
        if (!TextUtils.isEmpty(keyword)) {
            loadCourses(true);
        }
    }

    public void selectChannel(int channelId) {
        // A change is flagged only when an earlier channel was set and the id differs. For
        // example, 5 then 7 gives true, while 7 then 7, or any first selection, gives false.
        channelChanged = (this.channelId != Integer.MIN_VALUE && this.channelId != channelId);
        this.channelId = channelId;
        refreshCurrentData();
        resetListLoading();
    }

    /**
     * Guards onLoadMore against duplicate requests: it holds PENDING_LOAD_MORE while a load-more
     * request is out and PENDING_DONE once that request has answered or failed. It starts at 0.
     */
    int pendingState;

    private static final int PENDING_LOAD_MORE = 2;
    private static final int PENDING_DONE = 3;


    /**
     * 获取课程列表
     * @param isRefresh true为刷新
     *
     */
    public void loadCourses(final boolean isRefresh) {
        if (isRefresh) {
            pageNo = 1;
        }

        // Items of the previous channel are cleared before the request so they are not merged with
        // the new channel's courses.
        if (channelChanged) {
            clearCourses();
            channelChanged = false;
        }

        final UeEventSession session = StatEvent.ueEventSession("FL_CourseList_Load");
        session.startTick();
        TrainHelperWebApiUtil.getCourseListCached(channelId, pageNo, 20, keyword, new TrainhelperHttpCallback<GetCourseListResult>() {
            @Override
            public void onSuccess(GetCourseListResult result) {
                onCourseListLoaded(result);
            }

            public void onCourseListLoaded(GetCourseListResult result) {
                if(!result.isFromCache()){
                    session.endTick();
                }
                // A reply for a page other than the one expected is dropped, such as page 3
                // arriving after a refresh reset pageNo to 1. A dropped load-more reply still
                // releases pendingState so the next load-more can start.
                if(pageNo != result.pageNo){
                    if (!isRefresh) {
                        synchronized (this) {
                            pendingState = PENDING_DONE;
                        }
                    }
                    return;
                }
                if(isRefresh){
                    // A refresh clears the old items only when its reply arrives, so the previous
                    // list stays visible while waiting.
                    clearCourses();
                    refreshing = false;
                    finishLoading();
                }else {
                    synchronized (this) {
                        pendingState = PENDING_DONE;
                    }
                }
                if (result.result == null || result.result.size() == 0) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (!isRefresh) {
                        resetListLoading();
                    }
                    // The empty view appears only if nothing at all is loaded; an empty later page
                    // just ends paging.
                    if (courses.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // A cached page is followed by the network reply for the same page.
                if (!result.isFromCache()) {
                    // Example: a cached page 1 leaves pageNo at 1, and the network page 1 that
                    // follows moves it to 2.
                    ++pageNo;
                }
                // A page of 20, the size requested, may have more after it, so load-more is
                // enabled; a shorter page ends paging on a load-more.
                if (result.result.size() >= 20) {
                    showLoadMoreFooter();
                } else if(!isRefresh){
                    resetListLoading();
                }

                appendCourses(result.result);
                // The adapter and the list's listener are set up on the first non-empty page;
                // before that, pull gestures do not reach onRefresh or onLoadMore.
                if (adapter == null) {
                    adapter = new CourseGridAdapter(activity, courses);
                    listView.setAdapter(adapter);
                    listView.setXListViewListener(TrainHelperCourseListFragment.this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(CommonResult result) {
                CommonResult.errorTick(session, result);
                if (isRefresh) {
                    refreshing = false;
                    finishLoading();
                } else {
                    synchronized (this) {
                        pendingState = PENDING_DONE;
                    }
                    listView.stopLoadMore();
                }
                if (FsUtils.isNeedUpgradeAlert(result)) {
                    if (getActivity() != null) {
                        ((BaseActivity)getActivity()).showForceUpgradeDialog();
                    }
                } else {
                    // The empty view and toast appear only when an adapter exists but holds no
                    // items; if no page ever succeeded, adapter is null and nothing is shown.
                    if (adapter != null && adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        ToastUtils.show("获取数据失败，请重试");
                    }
                }
            }
        }, true);
    }

    @Override
    public void onRefresh() {
        if(emptyView.getVisibility()==View.VISIBLE){
            emptyView.setVisibility(View.GONE);
        }
        FCLog.d("TrainHelperCourseListFragment", "onRefresh isRefrshing:" + refreshing);
        // The refreshing flag keeps a second refresh from starting while one is out; both the
        // success path for the matching page and the error path clear it.
        if (!refreshing) {
            refreshing = true;
            loadCourses(true);
        }
    }


    private void appendCourses(ArrayList<CourserVO> list) {
        if (list == null || courses == null || courseIndexes == null) {
            return;
        }

        // Example: with 3 courses at positions 0 to 2 and id 42 at position 1, a page holding 42
        // and 77 rewrites position 1 with the new 42 and puts 77 at position 3.
        int indexOfNext = courses.size();
        for (CourserVO item : list) {
            int indexOfItem = -1;
            if (courseIndexes.get(item.id) != null) {
                indexOfItem = courseIndexes.get(item.id);
            }
            if (indexOfItem < 0) {
                indexOfItem = indexOfNext++;
            }
            courses.put(indexOfItem, item);
            courseIndexes.put(item.id, indexOfItem);
        }
    }

    private void clearCourses() {
        if (courses != null) {
            courses.clear();
        }
        if (courseIndexes != null) {
            courseIndexes.clear();
        }
    }

    private void resetListLoading() {
        listView.stopLoadMore();
        listView.hideFooter();
        listView.showNoMoreData();
    }

    private void showLoadMoreFooter(){
        listView.stopLoadMore();
        listView.showFooter();
        listView.setEnablePullLoad(true);
    }

    @Override
    public void onLoadMore() {
        synchronized (this) {
            if (pendingState == PENDING_LOAD_MORE) {
                return;
            }
            pendingState = PENDING_LOAD_MORE;
        }
        loadCourses(false);
    }

    public void refreshCurrentData() {
        FCLog.i("TrainHelperCourseListFragment", "refreshCurrentData!!!!!!!!!!!!");
        if(listView != null){
            resetListView();
            listView.setSelection(0);
            // onRefresh starts loadCourses(true) unless a refresh is already out, so switching
            // channels during a refresh sends no new request.
            onRefresh();
        }
    }

    public void resetListView(){
        listView.resetHeader();
        listView.resetFooter();
        emptyView.setVisibility(View.GONE);
    }

    public void finishLoading() {
        emptyView.setVisibility(View.GONE);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
            }
        },200);
    }
}
