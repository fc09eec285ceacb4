/*
 * Shows the training task list as an embedded web page. onCreateView inflates the layout into a
 * static view and initWebFragment puts a TrainhelperWebFragment into fl_content as a child
 * fragment. Once that fragment reports that its setup has finished, two action handlers are
 * registered and the task URL is built and loaded. Back presses go to the web history first, and
 * every hidden-state change tells the page to switch to its task list. onDestroyView sets
 * webFragment to null, so the later callbacks check it first.
 */
package com.sybefen.plugin.trainhelper.business.task;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetra.fs.pluginapi.trainhelper.H5UrlUtils;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.business.homepage.TrainHelperHomeActivity;
import com.sybefen.plugin.trainhelper.components.TrainhelperWebFragment;
import com.sybefen.plugin.trainhelper.handler.GotoOffLineHandler;
import com.sybefen.plugin.trainhelper.handler.GotoTaskDetailHandler;
import com.sybefen.plugin.trainhelper.interfaces.BackPressedListener;

public class TrainHelperTaskFragment extends Fragment implements BackPressedListener {

    /**
     * Static, so this one view reference is shared by every instance of this fragment class;
     * onDestroyView clears it.
     */
    private static View fragmentView;
    private TrainhelperWebFragment webFragment;
    private String taskUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // ## 处理Fragment界面的复用
        if (fragmentView != null){
            // this fragment has been initialized before
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            // A view that still has a parent cannot be added to another container, so a view left
            // over from an earlier instance is detached first.
            if (parent != null)
                parent.removeView(fragmentView);
        }

        // If inflation throws InflateException, fragmentView keeps whatever value it already had,
        // possibly null, and that value is returned.
        try{
            fragmentView = inflater.inflate(R.layout.train_helper_task_task_fragment, container, false);

        }catch (InflateException e){
            /* fragmentView已存在  */
        }

        // Runs after inflation because the replace targets fl_content, which is part of the layout
        // just inflated.
        initWebFragment();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        fragmentView = null;
        // The child fragment's view is torn down before the reference is dropped; onHiddenChanged
        // and onBackPressed test webFragment for null after this.
        webFragment.onDestroyView();
        webFragment = null;
        super.onDestroyView();
    }

    /**
     * 初始化显示任务的HybridFragment
     */
    private void initWebFragment() {

        webFragment = new TrainhelperWebFragment();

        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        tx.replace(R.id.fl_content, webFragment);
        tx.commit();

        // commit() runs the transaction later, so handler registration and page loading wait for
        // the web fragment's own init-finished callback.
        webFragment.setFragmentInitFinishedListener(new Runnable() {
            @Override
            public void run() {
                webFragment.registerActionHandler("function.trainAssistant.openOfflineCache", new GotoOffLineHandler());
                webFragment.registerActionHandler("function.trainAssistant.openTaskDetail", new GotoTaskDetailHandler());
                loadTaskUrl();
            }
        });
    }

    /**
     * 加载taskUrl
     */
    private void loadTaskUrl() {
        // The URL is the web request base, then /fsh5/train/, the H5UrlUtils path and /index.html,
        // with embed set from the home activity and fromapp=1; the #/task fragment selects the
        // page's task route.
        taskUrl = WebApiUtils.getWebViewRequestUrl()
                + "/fsh5/train/" + H5UrlUtils.getUrl() + "/index.html"
                + "?embed=" + TrainHelperHomeActivity.sEmbed
                + "&fromapp=1#/task";
        webFragment.loadUrl(taskUrl);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (webFragment != null)
            webFragment.callHandler("switchToTaskList", null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // The press is consumed only when the web view has history to go back to; returning false
        // lets the host handle it.
        if (webFragment != null && webFragment.canGoBack()) {
            webFragment.goBack();
            return true;
        }
        return false;
    }
}
