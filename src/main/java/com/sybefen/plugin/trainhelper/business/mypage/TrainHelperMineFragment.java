/*
 * Shows the user's "mybelongs" H5 page inside a child web fragment. Once that fragment reports it
 * is initialised, the fragment registers two JS action handlers and builds refreshTask.
 * refreshTask pushes locally cached courses to the page, then the page is loaded. refreshTask runs
 * after each page load and again on every onResume, so the page sees the cache state whenever the
 * tab returns. The hardware back key first walks the web view's history.
 */
package com.sybefen.plugin.trainhelper.business.mypage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.pluginapi.trainhelper.H5UrlUtils;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.beans.JSGetOfflineCacheBean;
import com.sybefen.plugin.trainhelper.business.homepage.TrainHelperHomeActivity;
import com.sybefen.plugin.trainhelper.components.TrainhelperWebFragment;
import com.sybefen.plugin.trainhelper.handler.GoJsApiHandler;
import com.sybefen.plugin.trainhelper.handler.GotoOffLineHandler;
import com.sybefen.plugin.trainhelper.interfaces.BackPressedListener;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainHelperMineFragment extends Fragment implements BackPressedListener {
    /**
     * Static, so one view is shared across instances; onCreateView detaches the old one from its
     * parent before inflating a fresh view.
     */
    private static View cachedView;
    private TrainhelperWebFragment webFragment;
    private String pageUrl;
    /**
     * Stays null until the web fragment's init callback runs.
     */
    private Runnable refreshTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }
        // If inflation throws, cachedView keeps its previous value, possibly null, and that is
        // what gets returned.
        try {
            cachedView = inflater.inflate(R.layout.train_helper_task_mine_fragment, container, false);
        } catch (InflateException ignored) {
        }
        initWebFragment();
        return cachedView;
    }

    @Override
    public void onDestroyView() {
        cachedView = null;
        // webFragment is set by initWebFragment in every onCreateView, so it is present here.
        webFragment.onDestroyView();
        webFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshTask is only set once the web fragment finishes init; until then the page
        // finish runs it.
        if (refreshTask != null) {
            refreshTask.run();
        }
    }

    private void initWebFragment() {
        // Added through the child fragment manager, so the web fragment lives inside this
        // fragment's fl_content container and follows its lifecycle.
        webFragment = new TrainhelperWebFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_content, webFragment);
        transaction.commit();
        // Handlers, refreshTask and page loading all wait for this callback rather than running
        // right after commit.
        webFragment.setFragmentInitFinishedListener(new Runnable() {
            @Override
            public void run() {

                webFragment.registerActionHandler("function.trainAssistant.openOfflineCache", new GotoOffLineHandler());
                webFragment.registerActionHandler("function.trainAssistant.openWebview", new GoJsApiHandler());
                refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        ArrayList<JSGetOfflineCacheBean> list = new ArrayList<>();

                        // maxCount drops after each new course and the loop breaks below zero.
                        // Trace: 1st course gives 1, 2nd gives 0, 3rd gives -1 and breaks, so at
                        // most three courses are sent.
                        int maxCount = 2;

                        List<CoursewareVo> coursewareVos = VideoCacheUtils.listCoursewareBySourceType(0);
                        for (CoursewareVo course : coursewareVos) {
                            JSGetOfflineCacheBean bean = new JSGetOfflineCacheBean();
                            bean.courseId = String.valueOf(course.courseId);
                            // Falls back to name when courseName is null or empty.
                            if (TextUtils.isEmpty(course.courseName)) {
                                bean.courseName = course.name;
                            } else {
                                bean.courseName = course.courseName;
                            }
                            bean.coverUrl = course.cover;
                            bean.aPath = course.path;
                            // Duplicate courseIds are skipped and don't use up maxCount.
                            if (!containsCourse(bean.courseId, list)) {
                                list.add(bean);
                                if (--maxCount < 0) break;
                            }
                        }


                        json.put("courseList", list);
                        String resultJson = JSON.toJSONString(json);
                        // The same courseList JSON goes to both page handlers.
                        webFragment.callHandler("setOfflineCache", resultJson);
                        webFragment.callHandler("updateMyCollect", JSON.toJSONString(json));

                    }
                };
                webFragment.setOnPageFinishedListener(refreshTask);
                loadMyBelongsPage();
            }
        });

    }

    /**
     * Linear scan by courseId; courseId comes from String.valueOf, so equals is never called on
     * null.
     */
    private boolean containsCourse(String courseId, ArrayList<JSGetOfflineCacheBean> list) {
        if (list.size() > 0) {
            for (JSGetOfflineCacheBean bean : list) {
                if (courseId.equals(bean.courseId)) return true;
            }
            return false;
        } else {
            return false;
        }
    }

    private void loadMyBelongsPage() {
        // Built from the web API base, the H5 path segment, the home activity's embed flag and
        // fromapp=1; the route after # picks the mybelongs page.
        pageUrl = WebApiUtils.getWebViewRequestUrl() + "/fsh5/train/" + H5UrlUtils.getUrl() + "/index.html?embed=" + TrainHelperHomeActivity.sEmbed + "&fromapp=1#/mybelongs";
        webFragment.loadUrl(pageUrl);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when web history consumed the back press, false to let the host handle it.
        if (webFragment != null && webFragment.canGoBack()) {
            webFragment.goBack();
            return true;
        }
        return false;
    }
}
