/*
 * Builds the course hall screen: a tab strip of top-level course channels above an embedded course
 * list fragment. On creation it fetches the channel list and groups each child channel under its
 * parent in an ordered map. It then gives the parents to the tab indicator and loads the first
 * parent's courses. A tab whose channel has children opens a full-screen popup with a three-column
 * grid of those children; picking a cell loads that child and shows the parent and child names in
 * a label row. The tab listener, the grid listeners and the popup's dismiss listener all share the
 * selection fields and the lazily built popup.
 */
package com.sybefen.plugin.trainhelper.business.courselist;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.common_utils.ToastUtils;
import com.mibetra.fs.dialogs.CommonDialog;
import com.sybefen.plugin.trainhelper.components.LoadingProDialog;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.ChannelListsResult;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CourseChannelVO;
import com.sybefen.plugin.trainhelper.components.TrainhelperTabPageIndicator;
import com.sybefen.plugin.trainhelper.utils.AnimationUtil;
import com.sybefen.plugin.trainhelper.utils.FsUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.sybefen.plugin.trainhelper.utils.ViewUtils;
import com.lidroid.xutils.util.RomUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class TrainHelperCourseHallFragment extends Fragment{

    private TrainhelperTabPageIndicator indicator;

    private TrainHelperCourseListFragment courseListFragment;

    private View rootView;

    private LoadingProDialog loadingDialog;
    //pop相关
    private LinkedHashMap<CourseChannelVO, ArrayList<CourseChannelVO>> channelMap = new LinkedHashMap<>();
    private PopupWindow popupWindow;
    private GridView gridView;
    //位置相关
    private View tabTagsView;
    private View topDividerView;
    private LinearLayout channelLayout;
    private TextView channelIndexView;
    private TextView subChannelIndexView;
    private CourseChannelVO selectedChannel;
    private int selectedChannelIndex = 0;
    /**
     * Position of the chosen child within the selected parent's list, or -1 when a channel without
     * children was chosen directly.
     */
    private int selectedSubIndex = -1;
    /**
     * Negative vertical offset shared by the grid's slide-in and slide-out animations; showChannel
     * sets it from the grid's measured height.
     */
    int popupOffset = 0;
    boolean popupShowing = false;
    private Handler handler = new Handler();
    private TrainhelperTabPageIndicator.TabView selectedTab = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_train_helper_course_hall_layout, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public LoaderManager getLoaderManager() {
        return super.getLoaderManager();
    }

    private void setupViews(){
        // Views and the loading dialog must be bound before loadChannels runs, because it shows
        // the dialog at once and its callback fills the indicator and drives the child list
        // fragment.
        bindViews(rootView);
        loadChannels();
    }

    private void bindViews(View rootView){
        loadingDialog = LoadingProDialog.create(getContext());
        loadingDialog.setMessage("加载中");
        loadingDialog.setCanceledOnTouchOutside(false);
        tabTagsView = rootView.findViewById(R.id.tab_tags);
        topDividerView = rootView.findViewById(R.id.top_divider_line);
        channelLayout = (LinearLayout) rootView.findViewById(R.id.ll_channel);
        channelIndexView = (TextView) rootView.findViewById(R.id.tv_channel_index);
        subChannelIndexView = (TextView) rootView.findViewById(R.id.tv_subchannel_index);
        indicator = (TrainhelperTabPageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setOnTabSelectedListener(new TrainhelperTabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TrainhelperTabPageIndicator.TabView tab) {
                // The tab index is also a key position in channelMap, because the titles given to
                // the indicator were added in the same order as the map's keys.
                int idx = tab.getIndex();
                selectedTab = tab;
                showChannel(idx);
                selectedTab.setTextColor(Color.parseColor("#f09835"));
                // The drop-down arrow shows only while the tab is flagged selected and its channel
                // has children; the popup's dismiss listener flips that flag and clears the icon.
                if (hasSubChannels(idx) && tab.selected) {//含有子节点
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.spread, 0);
                    tab.setCompoundDrawablePadding(5);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
            }
        });

        // The child list is created without a channel and loads nothing until selectCourseChannel
        // hands it an id after the channel list arrives.
        courseListFragment = TrainHelperCourseListFragment.newInstance(true);
        this.getChildFragmentManager().beginTransaction().add(R.id.work_container, courseListFragment).commit();
    }

    /**
     * Builds the popup once and reuses it; later calls return at once, and showChannel swaps the
     * grid's adapter and click listener for each parent.
     */
    private void createPopupWindow() {
        if (popupWindow == null) {
            RelativeLayout popLayout = new RelativeLayout(getContext());
            
            gridView = new GridView(getContext());
            gridView.setNumColumns(3);
            gridView.setPadding(FSScreen.dip2px(getActivity(), 30), FSScreen.dip2px(getActivity(), 10), FSScreen.dip2px(getActivity(), 30), FSScreen.dip2px(getActivity(), 10));
            gridView.setHorizontalSpacing(FSScreen.dip2px(getActivity(), 26));
            gridView.setVerticalSpacing(FSScreen.dip2px(getActivity(), 10));
            // 2 is GridView.STRETCH_COLUMN_WIDTH, so the three columns share the width left over
            // after padding and spacing.
            gridView.setStretchMode(2);
            gridView.setBackgroundColor(Color.WHITE);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            popLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            popLayout.addView(gridView, params);
            // The grid is stored as the layout's tag so the click handler and showChannel can
            // reach it through popupWindow.getContentView().getTag().
            popLayout.setTag(gridView);
            popLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //消失
                    final GridView subListView = (GridView) popupWindow.getContentView().getTag();
                    // A tap on the dimmed layer around the grid closes the popup, but only once
                    // the slide-out animation ends; that animation uses the same popupOffset as
                    // the slide-in.
                    subListView.startAnimation(AnimationUtil.createSlideOutAnimation(getContext(), popupOffset, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Dismissal is posted to the handler so it runs after this animation
                            // callback has returned rather than inside it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    popupWindow.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    }));
                }
            });

            popupWindow = new PopupWindow(popLayout, ViewUtils.getScreenSize(getActivity()).x, ViewUtils.getScreenSize(getActivity()).y, true);
            popupWindow.setTouchable(true);

            // A PopupWindow needs a background drawable, even a fully transparent one, to close on
            // an outside touch or the back key on older platform versions.
            ColorDrawable weakBG = new ColorDrawable(Color.parseColor("#00000000"));
            popupWindow.setBackgroundDrawable(weakBG);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupShowing = false;
                    if (selectedTab != null) {
                        selectedTab.selected = !selectedTab.selected;
                        selectedTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        selectedTab.setTextColor(Color.parseColor("#666666"));
                    }
                }
            });
        }
    }

    /**
     * Uses the grid popup when the channel has children. Otherwise it loads the channel at once,
     * clears the child selection and hides the label row.
     */
    private void showChannel(int idx){
        createPopupWindow();
        CourseChannelVO channel = getChannelAt(idx);
        ArrayList<CourseChannelVO> subChannels = getSubChannels(channel);
        // Top-level entries always map to a non-null list, because onChannelListLoaded puts an
        // empty ArrayList for each parent before any child is added.
        if (subChannels.size() > 0) {
            gridView.setAdapter(new GridViewAdapter(channel, subChannels));
            gridView.setOnItemClickListener(new GridViewOnItemClickListener(idx, channel, subChannels));
            // On the device matched by these two checks, the popup is placed at the divider's
            // screen coordinates instead of as a drop-down below it.
            if(RomUtils.checkIsHuaweiRom() && ViewUtils.isHuaweiMate9()){
                int[] location = new int[2];
                topDividerView.getLocationOnScreen(location);
                popupWindow.showAtLocation(topDividerView, Gravity.NO_GRAVITY, location[0], location[1]);
            }else{
                popupWindow.showAsDropDown(topDividerView);
            }
            
            // Example: a grid measured at 180 px gives popupOffset -180 - 50 = -230, and that
            // value goes to both slide animations.
            popupOffset = -ViewUtils.getMeasuredViewHeight(gridView) - 50;
            GridView subListView = (GridView) popupWindow.getContentView().getTag();
            subListView.startAnimation(AnimationUtil.createSlideInAnimation(getContext(), popupOffset));
            popupShowing = true;
        } else {
            selectedChannel = channel;
            if (channel.publicCourseChannelId != 0) {
                selectCourseChannel(channel.publicCourseChannelId);
            } else {
                selectCourseChannel(channel.id);
            }
            // -1 matches no grid position, so no child cell is highlighted the next time a popup
            // opens.
            selectedSubIndex = -1;
            channelLayout.setVisibility(View.GONE);
            selectedChannelIndex = idx;
        }
    }

    /**
     * Walks the keys in insertion order, skipping idx of them; for example, idx 2 skips two keys
     * and returns the third. idx must be below the number of parents, or the final next() throws
     * NoSuchElementException.
     */
    private CourseChannelVO getChannelAt(int idx) {
        Iterator<CourseChannelVO> iterator = channelMap.keySet().iterator();
        while(iterator.hasNext() && idx > 0) {
            --idx;
            iterator.next();
        }
        return iterator.next();
    }

    private ArrayList<CourseChannelVO> getSubChannels(CourseChannelVO channel) {
        return channelMap.get(channel);
    }

    private boolean hasSubChannels(int idx) {
        CourseChannelVO channel = getChannelAt(idx);
        ArrayList<CourseChannelVO> subChannels = getSubChannels(channel);
        return subChannels != null && subChannels.size() > 0;
    }

    /**
     * Must run after selectedChannel and selectedSubIndex are set, since it looks up the child by
     * that parent and position. It also shows the label row again after showChannel hid it for a
     * childless channel.
     */
    private void updateChannelLabels() {
        channelLayout.setVisibility(View.VISIBLE);
        CourseChannelVO channel = channelMap.get(selectedChannel).get(selectedSubIndex);
        channelIndexView.setText(selectedChannel.name);
        subChannelIndexView.setText(channel.name);
    }

    private void selectCourseChannel(int id) {
        if (courseListFragment != null) {
            courseListFragment.selectChannel(id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载课程分类
     */
    protected void loadChannels() {
        loadingDialog.show();
        TrainHelperWebApiUtil.getChannelListCached(new TrainhelperHttpCallback<ChannelListsResult>() {
            @Override
            public void onSuccess(ChannelListsResult result) {
                onChannelListLoaded(result);
            }

            // Rebuilds channelMap from scratch on each call, so a second call does not duplicate
            // channels.
            public void onChannelListLoaded(ChannelListsResult result) {
                loadingDialog.dismiss();

                // The upgrade dialog is shown, but the tabs are still built behind it.
                if(result.needToUpgrade){
                    showUpgradeDialog();
                }
                channelMap.clear();
                ArrayList<CourseChannelVO> topChannels = new ArrayList<>();
                // Integer.MIN_VALUE marks that no top-level channel has been seen yet. The first
                // parent's id replaces it; if no parent arrives, the sentinel itself is passed to
                // the list.
                int firstChannelId = Integer.MIN_VALUE;
                if (result.courseChannels != null) {
                    for(CourseChannelVO channel:result.courseChannels){
                        if(channel.parentId == 0){
                            if(firstChannelId==Integer.MIN_VALUE){
                                firstChannelId = channel.id;
                            }
                            channelMap.put(channel, new ArrayList<CourseChannelVO>());
                            topChannels.add(channel);
                        }else{
                            // A child is attached only to a parent already in the map, so a child
                            // listed before its parent matches no key and is left out. The
                            // parent's childCount is incremented alongside.
                            for (CourseChannelVO parent : channelMap.keySet()) {
                                if (parent.id == channel.parentId) {
                                    channelMap.get(parent).add(channel);
                                    parent.childCount += 1;
                                    break;
                                }
                            }
                        }
                    }
                }
                indicator.setTitles(topChannels);
                // Loads the first parent's courses directly, without going through showChannel, so
                // no popup opens at start even when that parent has children.
                selectCourseChannel(firstChannelId);
            }

            @Override
            public void onError(CommonResult result) {
                loadingDialog.dismiss();
                if (FsUtils.isNeedUpgradeAlert(result)) {
                    if (getActivity() != null) {
                        ((BaseActivity)getActivity()).showForceUpgradeDialog();
                    }
                } else {
                    ToastUtils.show(result.getErrorMessage());
                    // The screen closes on error only if no channels were ever loaded; an earlier
                    // successful load keeps the existing tabs.
                    if (getActivity() != null && channelMap.isEmpty()) {
                        getActivity().finish();
                    }
                }
            }
        }, true);
    }

    /**
     * 弹出升级提示框
     */
    private void showUpgradeDialog() {
        // Neither choice in this dialog lets the user continue: its button and the back key both
        // finish the activity, and touches outside it are ignored.
        CommonDialog mCommonDialog = (CommonDialog) CommonDialog.showAttention(this.getActivity(), "当前版本过低，请升级到云途办公最新版本！", new CommonDialog.myDiaLogListener() {
            @Override
            public void onButtonClick(View v) {
                getActivity().finish();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });

        mCommonDialog.setCanceledOnTouchOutside(false);
        mCommonDialog.show();
    }

    private class GridViewAdapter extends BaseAdapter {
        private ArrayList<CourseChannelVO> channels;
        private CourseChannelVO parentChannel;

        public GridViewAdapter(CourseChannelVO parentChannel, ArrayList<CourseChannelVO> channels) {
            this.channels = channels;
            this.parentChannel = parentChannel;
        }
        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = textView = new TextView(getContext());

                textView.setTextColor(Color.parseColor("#666666"));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(12);
                textView.setBackgroundColor(Color.WHITE);
                textView.setPadding(0, FSScreen.dip2px(getActivity(), 5), 0, FSScreen.dip2px(getActivity(), 5));
            } else {
                textView = (TextView) convertView;
            }
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // A cell is highlighted only when its position equals selectedSubIndex and this
            // adapter's parent is, by reference, the selected parent; the same position under
            // another parent stays plain.
            if (position == selectedSubIndex) {
                if (parentChannel == selectedChannel) {
                    textView.setTextColor(Color.parseColor("#f09835"));
                }
            }
            textView.setText(channels.get(position).name);

            return convertView;
        }
    }


    private class GridViewOnItemClickListener implements AdapterView.OnItemClickListener {
        private ArrayList<CourseChannelVO> channels;
        private CourseChannelVO parentChannel;
        private int channelIndex;

        private GridViewOnItemClickListener(int channelIndex, CourseChannelVO parentChannel, ArrayList<CourseChannelVO> channels) {
            this.channels = channels;
            this.parentChannel = parentChannel;
            this.channelIndex = channelIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Order matters: the selection fields are set before updateChannelLabels reads them,
            // and the final dismiss triggers the popup's listener that resets the tab.
            selectCourseChannel(channels.get(position).id);
            selectedChannel = parentChannel;
            selectedChannelIndex = channelIndex;
            selectedSubIndex = position;
            updateChannelLabels();
            popupWindow.dismiss();
        }
    }
}
