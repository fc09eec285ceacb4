/*
 * Base fragment that wires an XListView's pull-to-refresh and load-more callbacks to the abstract
 * onRefresh and onLoadMore, tracking progress in a small state machine. Requests made while the
 * fragment is paused or not attached are parked as WAIT_REFRESHING or WAIT_LOAD_MORE and replayed
 * in onResume. A pending refresh outranks a pending load-more. Subclasses supply the data checks
 * that decide whether the empty view and further loading are shown, and may hook into view
 * creation through onInitView, onLayoutReady and getLayoutId.
 */
package com.sybefen.cmviews.custom_fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.sybefen.cmviews.R;
import com.sybefen.cmviews.view.NoContentView;
import com.sybefen.cmviews.xlistview.XListView;

public abstract class XListFragment extends FsFragment {

    /**
     * Set in onAttach and cleared in onDetach; onCreateView inflates with it, so it relies on the
     * fragment being attached.
     */
    protected FragmentActivity activity;
    protected NoContentView emptyView;
    protected boolean refreshNow = true;
    protected boolean emptyEnabled = true;
    public String noMoreText = "无更多内容";
    public String emptyText = "暂时没有内容";
    public int emptyIcon = R.drawable.empty_icon_new;

    private XListView listView;
    private ListAdapter adapter;
    protected XListStat listStat = XListStat.STOP;
    /**
     * Starts true, so startRefresh before the first onResume only records WAIT_REFRESHING.
     */
    private boolean paused = true;
    private boolean firstLoadDone = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    protected void onInitView(Bundle savedInstanceState) {}
    protected void onLayoutReady() {}
    protected int getLayoutId() {
        return R.layout.layout_xlist_frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout =  LayoutInflater.from(this.activity).inflate(getLayoutId(), null);
        listView = (XListView) layout.findViewById(R.id.x_list);
        listView.setAdapter(this.adapter);
        emptyView = (NoContentView) layout.findViewById(R.id.empty_view);

        onInitView(savedInstanceState);

        if (emptyView != null) {
            emptyView.setImageResource(emptyIcon);
            emptyView.setText(emptyText);
        }
        
        //刷新回调统一处理
		listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
			public void onRefresh() {
                // Ignores a refresh callback while one is already running, so onRefresh is not
                // called twice for the same pull.
                if(listStat != XListStat.REFRESHING) {
                    listStat = XListStat.REFRESHING;
            		XListFragment.this.onRefresh();
                }
			}

            @Override
			public void onLoadMore() {
                if(listStat != XListStat.LOADING_MORE) {
                    listStat = XListStat.LOADING_MORE;
            		XListFragment.this.onLoadMore();
                }
			}});
		listView.setPullLoadEnable(true);
		listView.setEnablePullLoad(false);
		listView.setFootTextEx(noMoreText);
		updateEmptyView();
		listView.stopLoadMore();
        
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The refresh_now argument, true when absent, decides whether the first onResume
            // starts a refresh.
            refreshNow = bundle.getBoolean("refresh_now", true);
        }
        if(refreshNow) {
            listStat = XListStat.WAIT_REFRESHING;
        }
        onLayoutReady();
        return layout;
    }

    @Override
    public void onResume() {
        // Cleared before the pending work runs, so startRefresh sees the fragment as active.
        paused = false;
        super.onResume();
        if(listStat == XListStat.WAIT_REFRESHING) {
            startRefresh();
        } else if(listStat == XListStat.WAIT_LOAD_MORE) {
            loadMore();
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    public void resetList(){
    	if(listView != null){
    		listView.stopRefresh();
        	listView.setSelection(0);
    	}
    }
    public void startRefresh() {
        // Needs the fragment resumed, attached and with its view built; otherwise the refresh is
        // deferred to the next onResume.
        if(!paused && isAdded() && listView != null) {
            resetList();
            listView.startRefresh();
        } else {
            listStat = XListStat.WAIT_REFRESHING;
        }
    }

    public void loadMore(){
        if(this.isAdded() && listView != null) {
            listView.startLoadMore();
        } else {
            // A deferred refresh is not replaced by a deferred load-more, so a refresh queued
            // earlier still runs first.
            if(listStat != XListStat.WAIT_REFRESHING) listStat = XListStat.WAIT_LOAD_MORE;
        }
    }

    /**
     * Acts only when an adapter exists and no load is running or pending. The empty view is shown
     * only if the subclass reports no content and emptyEnabled is set; which of the empty view and
     * the list is brought to the front then depends on whether the empty view's own content is
     * visible. Without more data, pull-to-load is turned off and the footer stops reacting to
     * clicks.
     */
    private void updateEmptyView() {
        if(adapter != null && this.listStat == XListStat.STOP) {
            if(emptyView != null) {
                if (shouldShowEmpty() && emptyEnabled) {
                    emptyView.setVisibility(View.VISIBLE);
                    if(emptyView.contentView != null && emptyView.contentView.getVisibility() == View.VISIBLE ) {
                        emptyView.bringToFront();
                    } else {
                        listView.bringToFront();
                    }
                    emptyView.setText(emptyText);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            if(hasMoreData()) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setEnablePullLoad(false);
                listView.getFooterView().setOnClickListener(null);
                listView.stopLoadMore();
            }
        }
    }


    /************************************************* 子类需要实现的方法 **************************************************/

    public abstract void onRefresh();
    public abstract void onLoadMore();
    public abstract boolean shouldShowEmpty();
    public abstract boolean hasMoreData();

    /************************************************* 状态定义 **************************************************/

    /**
     * XList加载状态
     */
    public static enum XListStat {
        STOP,
        WAIT_REFRESHING, //等待刷新
        REFRESHING, //刷新中
        WAIT_LOAD_MORE, //等待加载更多
        LOADING_MORE //加载更多中
    }
}
