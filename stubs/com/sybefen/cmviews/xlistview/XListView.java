// Stand-in for the host app's list view with pull-to-refresh and load-more (com.sybefen.cmviews.xlistview);
// plug-in's callers only. Pulling the header down past its height and releasing calls onRefresh; reaching the
// footer while loading is enabled (or tapping it) calls onLoadMore.
package com.sybefen.cmviews.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybefen.cmviews.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;

    private final View headerView;
    /** The header's content, whose height is set: a list measures a header of height 0 as unbounded. */
    private final View headerContent;
    private final TextView headerHint;
    private final View headerProgress;
    private final int headerContentHeight;
    private boolean refreshing;

    private final View footerView;
    private final View footerContent;
    private final TextView footerHint;
    private final View footerProgress;
    private boolean loadEnabled;
    private boolean loadingMore;
    private String footTextEx;

    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        headerView = inflater.inflate(R.layout.cmviews_xlistview_header, this, false);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerProgress = headerView.findViewById(R.id.xlistview_header_loading);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerContentHeight = headerContent.getLayoutParams().height;
        setHeaderHeight(0);
        addHeaderView(headerView, null, false);

        footerView = inflater.inflate(R.layout.cmviews_xlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footerView.findViewById(com.sybefen.fscommon_res.R.id.xlistview_footer_hint_textview);
        footerProgress = footerView.findViewById(R.id.progress_bar);
        addFooterView(footerView, null, false);
        setEnablePullLoad(false);

        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    // ---------------- header / refresh ----------------

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    /** Shows the header in its refreshing state and calls onRefresh. */
    public void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerContentHeight);
        headerHint.setText(R.string.xlistview_header_hint_loading);
        headerProgress.setVisibility(View.VISIBLE);
        setSelection(0);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        resetHeader();
    }

    public void resetHeader() {
        refreshing = false;
        setHeaderHeight(0);
        headerHint.setText(R.string.xlistview_header_hint_normal);
        headerProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + dy / PULL_RATIO));
                    headerHint.setText(getHeaderHeight() > headerContentHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > headerContentHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        resetHeader();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    // ---------------- footer / load more ----------------

    public View getFooterView() {
        return footerView;
    }

    public void hideFooter() {
        footerContent.setVisibility(View.GONE);
    }

    public void showFooter() {
        footerContent.setVisibility(View.VISIBLE);
    }

    /** Turns load-more on or off; when off the footer shows the text of setFootTextEx (or "no more"). */
    public void setEnablePullLoad(boolean enable) {
        loadEnabled = enable;
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
        if (enable) {
            footerHint.setText(R.string.xlistview_footer_hint_normal);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadEnabled && !loadingMore) {
                        startLoadMore();
                    }
                }
            });
        } else {
            showFootTextEx();
            footerView.setOnClickListener(null);
        }
    }

    /** Like setEnablePullLoad, and shows the footer while load-more is on, hides it otherwise. */
    public void setPullLoadEnable(boolean enable) {
        setEnablePullLoad(enable);
        if (enable) {
            showFooter();
        } else {
            hideFooter();
        }
    }

    public void setFootTextEx(String text) {
        footTextEx = text;
        if (!loadEnabled) {
            showFootTextEx();
        }
    }

    private void showFootTextEx() {
        if (footTextEx != null) {
            footerHint.setText(footTextEx);
        } else {
            footerHint.setText(R.string.xlistview_footer_hint_nomore);
        }
    }

    /** The end of the list: load-more off, the footer tells there is no more. */
    public void showNoMoreData() {
        setEnablePullLoad(false);
    }

    /** Shows the footer loading and calls onLoadMore. */
    public void startLoadMore() {
        loadingMore = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerHint.setText(R.string.xlistview_header_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
        if (loadEnabled) {
            footerHint.setText(R.string.xlistview_footer_hint_normal);
        } else {
            showFootTextEx();
        }
    }

    public void resetFooter() {
        stopLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer came into view with items above it: load the next page (posted, as this runs during layout).
        if (loadEnabled && !loadingMore && !refreshing && footerContent.getVisibility() == View.VISIBLE
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (loadEnabled && !loadingMore && !refreshing) {
                        startLoadMore();
                    }
                }
            });
        }
    }
}
