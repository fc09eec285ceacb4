/*
 * Hosts a TrainhelperWebFragment in a portrait-only activity that loads the URL passed as the
 * "url" extra. onCreate first runs initTitle, which takes the title bar text from the "title"
 * extra or from the URL's fs_nav_title parameter. It then runs init, which adds the fragment and
 * delays loading the URL until the fragment reports it is ready. onActivityResult tells the page
 * to refresh on return from course or exam screens and forwards every other result to the
 * fragment.
 */
package com.sybefen.plugin.trainhelper.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.components.TrainhelperWebFragment;

public class TrainHelperOpenJsActivity extends BaseActivity {

    private TrainhelperWebFragment mWebFragment;
    private FragmentManager mFragmentManager;
    /**
     * Request codes whose results make the page refresh instead of being forwarded to the
     * fragment.
     */
    public final static int COURSE_DETAIL_REQUEST_CODE = 999;
    public final static int EXAM_REQUEST_CODE = 998;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_helper_task_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mFragmentManager = getSupportFragmentManager();

        initTitle();

        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == COURSE_DETAIL_REQUEST_CODE || requestCode==EXAM_REQUEST_CODE)&&mWebFragment != null) {
            //进入课程或者试卷刷新列表
            mWebFragment.callHandler("switchToTaskDetail",null);
        } else if (mWebFragment != null) {
            // Other results (such as a course reply) go to the page's action handlers.
            mWebFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static launchers; the overload with a title sets the "title" extra, which initTitle prefers
     * over the URL parameter.
     */
    public static void startOpenJsActivityActivity(Context context, String url) {
        Intent intent = new Intent(context, TrainHelperOpenJsActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startOpenJsActivityActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, TrainHelperOpenJsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    void init() {
        mWebFragment = new TrainhelperWebFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.fl_content, mWebFragment);
        // commit only schedules the transaction, so the URL is loaded from the fragment's
        // init-finished callback rather than right here.
        transaction.commit();
        final String url = getIntent().getStringExtra("url");
        mWebFragment.setFragmentInitFinishedListener(new Runnable() {
            @Override
            public void run() {
                mWebFragment.loadUrl(url);
            }
        });
    }

    void initTitle() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // The title is taken raw from the URL, without decoding: for
        // "page?fs_nav_title=Tasks&id=3" the text between the key and the next "&" gives "Tasks".
        if (TextUtils.isEmpty(title) && url != null && url.contains("fs_nav_title=")) {
            int start = url.indexOf("fs_nav_title=");
            int end = url.indexOf("&", start);
            // indexOf returns -1 when no "&" follows the key, so the value then runs to the end of
            // the URL.
            if (end <= 0) {
                title = url.substring(start + "fs_nav_title=".length(), url.length());
            } else {
                title = url.substring(start + "fs_nav_title=".length(), end);
            }
        }
        // Called before any use of mCommonTitleView below; an empty title falls back to a fixed
        // default text.
        initTitleCommon();
        if (TextUtils.isEmpty(title)) {
            mCommonTitleView.setMiddleText("培训助手");
        } else {
            mCommonTitleView.setMiddleText(title);
        }
        mCommonTitleView.addLeftAction(R.drawable.return_before_new_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
