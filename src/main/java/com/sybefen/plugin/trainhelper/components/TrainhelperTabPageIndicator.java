/*
 * Shows a horizontally scrolling row of text tabs, one for each non-null CourseChannelVO passed to
 * setTitles, and scrolls the selected tab to the middle of the row. setTitles stores the list, and
 * populateTabs rebuilds all TabViews inside the inner IcsLinearLayout and then reapplies
 * selectedIndex through setCurrentItem. Both a tap and a call to setCurrentItem mark the matching
 * child as selected and post a Runnable that smooth-scrolls it to the center. The pending Runnable
 * is posted again on attach and removed on detach. onMeasure sets maxTabWidth before the children
 * are measured, and each TabView reads it to cap its own width.
 */
package com.sybefen.plugin.trainhelper.components;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.sizectrlviews.SizeControlTextView;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CourseChannelVO;

import java.util.ArrayList;

/**
 * Horizontally scrollable row of course channel tabs.
 */
public class TrainhelperTabPageIndicator extends HorizontalScrollView {

    /**
     * Called from the click listener before the tapped tab becomes current, so getCurrentItem
     * still returns the previous index inside the callback.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(TabView view);
    }

    private final IcsLinearLayout tabLayout;//Horizontalview子元素内部布局
    /**
     * The pending centering scroll, or null once it has run; keeping it lets a newer request
     * cancel it and lets attach and detach repost or remove it.
     */
    private Runnable scrollRunnable;
    /**
     * Width cap read by TabView.onMeasure; -1 means no cap.
     */
    private int maxTabWidth;
    private int selectedIndex;
    /**
     * Set only by taps; setCurrentItem and populateTabs do not change it.
     */
    private TabView selectedTab = null;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // Only the previous tab is restyled here, and only when a different tab is tapped, so
            // tapping the same tab again leaves its look unchanged.
            if (selectedTab != null && selectedTab.index != tabView.index) {
                selectedTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                selectedTab.setTextColor(Color.parseColor("#666666"));
            }
            if(tabSelectedListener != null){
                tabSelectedListener.onTabSelected(tabView);
            }
            TrainhelperTabPageIndicator.this.setCurrentItem(tabView.index);
            // The flag flips on every tap, so two taps on the same tab bring it back to its
            // starting value of true.
            tabView.selected = !tabView.selected;
            selectedTab = tabView;
        }
    };

    private OnTabSelectedListener tabSelectedListener;

    public void setOnTabSelectedListener(OnTabSelectedListener listener){
        tabSelectedListener = listener;
    }

    public TrainhelperTabPageIndicator(Context context) {
        this(context, null);
    }

    public TrainhelperTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        tabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width the scroll view stretches its content to fill the viewport.
        boolean lockedExpanded = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        final int childCount = tabLayout.getChildCount();
        // Example: an exact width of 1000 px gives 450 for three or more tabs and 500 for two
        // tabs; one tab or an UNSPECIFIED width gives -1, so there is no cap.
        if (childCount > 1 && (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * 0.45f);
            } else {
                maxTabWidth = View.MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // Only a change in the exact width triggers recentering, which keeps the selected tab in
        // view after a resize.
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedIndex);
        }
    }

    /**
     * 计算当前tab的可视化情况，使选中的tab显示在中间位置。
     * @param  i - 要居中显示的tab索引
     */
    public void scrollToTab(int i) {
        final View tabView = tabLayout.getChildAt(i);
        // Only the latest request survives: a scroll that is still pending is removed before the
        // new one is posted.
        if (scrollRunnable != null) {
            TrainhelperTabPageIndicator.this.removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            public void run() {
                // The scroll is computed when the Runnable runs after layout, so getLeft and
                // getWidth hold measured values. Example: tab left 400, tab width 80 and view
                // width 360 give 400 - (360 - 80) / 2 = 260.
                final int scrollPos = tabView.getLeft() - (TrainhelperTabPageIndicator.this.getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        TrainhelperTabPageIndicator.this.post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll requested while detached is posted here so it still happens.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    private static final CharSequence emptyText = "";

    /**
     * Each tab gets a fixed width of 80 dp, weight 0, and a 15 dp left margin except at index 0;
     * an iconResId of 0 means no icon, and populateTabs passes 0.
     */
    private void addTab(int index, CharSequence text, int iconResId) {
        final TabView tabView = new TabView(getContext());
        tabView.index = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(text);
        tabView.setEllipsize(TextUtils.TruncateAt.END);
        // Horizontal padding is cleared while the vertical padding from the style is kept.
        tabView.setPadding(0, tabView.getPaddingTop(), 0, tabView.getPaddingBottom());
        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
            tabView.setCompoundDrawablePadding(5);
        }
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FSScreen.dp2px(getContext(),80), ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.leftMargin = index == 0 ? 0 : FSScreen.dp2px(getContext(), 15);
        tabLayout.addView(tabView, params);
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    /**
     * selectedIndex is stored even when no child has that position, and then no scroll is posted.
     */
    public void setCurrentItem(int item) {
        this.selectedIndex = item;
        final int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if(isSelected){
                scrollToTab(item);
            }
        }
    }

    private ArrayList<CourseChannelVO> orderModes;

    public void setTitles(ArrayList<CourseChannelVO> list){
        orderModes = list;
        populateTabs();
    }

    public void populateTabs() {
        tabLayout.removeAllViews();
        // orderModes has to be set first; setTitles does this. Null entries get no tab, but later
        // tabs keep their list position as their index.
        int size = orderModes.size();
        for(int i=0;i<size;i++){
            CourseChannelVO mode = orderModes.get(i);
            if(mode != null){
                addTab(i, TextUtils.isEmpty(mode.name) ? emptyText : mode.name, 0);
            }
        }

        // Example: with three channels and selectedIndex 5, the index becomes 2.
        if (selectedIndex > size) {
            selectedIndex = size -1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }


    /**
     * A text tab that knows its list position; the selected flag starts as true.
     */
    public class TabView extends SizeControlTextView {
        private int index;
        public boolean selected;

        public TabView(Context context) {
            super(context, null, R.attr.TrainhelperTabPageIndicatorStyle);
            setTextSize(14);
            selected = true;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Re-measure if we went beyond our maximum size.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                // The tab is measured again at exactly maxTabWidth, and the END ellipsize set in
                // addTab shortens the text. Example: a natural width of 600 with a cap of 450
                // gives 450.
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(maxTabWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        public int getIndex() {
            return index;
        }
    }
}
