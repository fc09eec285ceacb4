/*
 * Search screen for training courses, which swaps between a search bar, a saved history list and a
 * result fragment. A submitted or history-picked keyword goes through sendSearchkey, which drops
 * any earlier result fragment, hides the keyboard and the history, and shows a new
 * TrainHelperCourseListFragment for that keyword. Typing again removes the results and brings the
 * history back. History is saved under a key built from the current account, so each user sees
 * only their own entries. Half a second after start the window's visible height is recorded, and
 * cancel compares against it to decide whether to wait for the keyboard before finishing.
 */
package com.sybefen.plugin.trainhelper.business.courselist;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.context.FSContextManager;
import com.mibetra.fs.pluginapi.Account;
import com.sybefen.fscommon_res.common_view.HistoryListView;
import com.sybefen.fscommon_res.view.FCSearchBar;
import com.sybefen.fscommon_res.view.FCSearchListener;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.stat_engine.StatEngine;

public class TrainHelperSearchActivity extends BaseActivity {

    /**
     * Current result fragment, or null while the history list is showing; removeFragment and
     * sendSearchkey keep it in step with what is attached.
     */
    TrainHelperCourseListFragment mCourseListFragment;
    private FragmentManager mFragmentManager;
    private HistoryListView mHistoryListView;
    private FCSearchBar mSearchBar;
    LinearLayout mRootLayout;
    /**
     * Visible window height sampled 500 ms after initView; it stays 0 until then, and
     * finishAfterHideInputMethod treats 0 as unknown.
     */
    int rootHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainhelper_search_layout);
        mFragmentManager = getSupportFragmentManager();
        initView();

    }


    private void initView() {
        mSearchBar = (FCSearchBar) findViewById(R.id.search_bar);
        mSearchBar.setSearchHintText("搜索课程名称");
        mSearchBar.setFCSearchListener(new FCSearchListener() {
            @Override
            public void onSearch(String text) {
                FCLog.i("onClick");
                String key = mSearchBar.getText();
                // Blank or whitespace-only text is ignored, but the untrimmed text is what gets
                // saved and searched.
                if (key != null && !"".equals(key.trim())) {
                    if (key != null && key.length() > 0) {
                        mHistoryListView.addHistory(key);
                    }
                    StatEngine.tick("TA_app_search_submit");
                    sendSearchkey(key);
                }
            }

            @Override
            public void onCancel() {
                StatEngine.tick("TA_app_cancel_search");
                finishAfterHideInputMethod();
            }

            @Override
            public void onTextChanged(CharSequence s) {
                FCLog.i("s:" + s);
                mHistoryListView.filterHistory(s);
                // Any edit discards the shown results, so old matches never stay under a changed
                // query.
                removeFragment();
                mHistoryListView.setVisibility(View.VISIBLE);
            }
        });
        mHistoryListView = (HistoryListView) findViewById(R.id.history_listview);
        mHistoryListView.setHistoryKey(getKey("trainhelper_course_searchhistory"));
        mHistoryListView.setmIsTrainhelper(true);
        mHistoryListView.setOnHistoryClickListener(new HistoryListView.OnHistoryClickListener() {
            @Override
            public void onHistoryClick(String key) {
                mSearchBar.setText(key);
                sendSearchkey(key);
            }
        });
        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // Delayed so the layout and window have settled before measuring; mHandler is inherited
        // from the base activity.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                mRootLayout.getWindowVisibleDisplayFrame(r);
                rootHeight = r.height();
            }
        }, 500);
    }

    /**
     * Prefixes the name with the enterprise account and employee id, e.g. account "E", employee 7
     * and "trainhelper_course_searchhistory" give "E_7_trainhelper_course_searchhistory".
     */
    public static String getKey(String strKey) {
        Account user = FSContextManager.getCurUserContext().getAccount();
        return user.getEnterpriseAccount() + "_" + user.getEmployeeId() + "_" + strKey;
    }

    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // Focus is requested after a delay so the window is up first; SOFT_INPUT_STATE_UNCHANGED
        // then stops the window from changing keyboard visibility itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchBar.getSearchEditTextView().requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            }
        }, 500);
    }

    private void removeFragment() {
        if (mCourseListFragment != null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.remove(mCourseListFragment);
            fragmentTransaction.commit();
            // Clearing the field after committing makes repeat calls no-ops.
            mCourseListFragment = null;
        }
    }

    private void sendSearchkey(final String key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeFragment();
                hideInput();
                mHistoryListView.setVisibility(View.GONE);
                mCourseListFragment = TrainHelperCourseListFragment.newInstanceWithKeyword(true, key);
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, mCourseListFragment);
                // commitAllowingStateLoss keeps the replace from throwing if the activity has
                // already saved its state.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

    }

    @Override
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    private void finishAfterHideInputMethod() {
        Rect r = new Rect();
        mRootLayout.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        // Example: rootHeight 1000 px and now 1700 px; at density 3 the threshold is 600 px, and
        // 700 > 600, so the activity finishes at once. Otherwise, including while rootHeight is
        // still 0, it hides the keyboard and finishes after 300 ms.
        if (rootHeight > 0 && height - rootHeight > FSScreen.dp2px(this, 200)) {
            //键盘表示是关闭状态,直接finish
            finish();
        } else {
            hideInput();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //关闭键盘需要时间
                    finish();
                }
            }, 300);
        }

    }
}
