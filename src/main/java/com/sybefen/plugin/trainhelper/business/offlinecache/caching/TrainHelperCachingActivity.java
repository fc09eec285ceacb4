/*
 * Activity hosting the in-progress cache list. It inflates its layout, binds the base widgets plus
 * pause-all and start-all buttons, creates a CourseCachingPresenterImpl and attaches itself as its
 * view. The two bulk buttons forward to the presenter's pauseAll and resumeAll. onCreate runs
 * initView before initPresenter, so mListView is already bound when the presenter's attach sets
 * the list adapter.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.caching;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseActivity;
import com.sybefen.plugin.trainhelper.components.ProgressButton;

public class TrainHelperCachingActivity extends OfflineCacheBaseActivity implements CourseCachingContract.ICourseCachingView {

    private static final String TAG = "TrainHelperCachingActivity";

    private TextView mPauseAll;
    private TextView mStartAll;

    /**
     * Packs the source type, ea and trainType into Intent extras under those key names.
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing instance.
     */
    public static void startTrainHelperCachingActivity(Context context, int trainHelperSourceType, String ea, int trainType) {
        Intent intent = new Intent(context, TrainHelperCachingActivity.class);
        intent.putExtra("trainHelperSourceType", trainHelperSourceType);
        intent.putExtra("ea", ea);
        intent.putExtra("trainType", trainType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 关闭栈中该Activity之上的Activity
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_trainhelper_caching);
        initContext();
        initView();
        initPresenter();
        bindEvents();
    }

    @Override
    public void initContext() {
        mContext = this;
    }

    @Override
    protected void initView() {
        initTitleCommon();
        mCommonTitleView.setMiddleText("正在缓存");

        // These subclass widgets are assigned before super.initView runs.
        mListView = (ListView) findViewById(R.id.cacheListView);
        mEditBtnsBottom = (LinearLayout) findViewById(R.id.ll_cache_edit_bottom_btns);
        mPauseAll = (TextView) findViewById(R.id.tv_cache_pause_all);
        mStartAll = (TextView) findViewById(R.id.tv_cache_start_all);
        mSelectALL = (TextView) findViewById(R.id.tv_cache_select_all);
        mDeleteNum = (TextView) findViewById(R.id.tv_cache_delete);
        mStorageSizePb = (ProgressButton) findViewById(R.id.pb_cache_size);
        super.initView();
    }

    @Override
    public void initPresenter() {
        mPresenter = new CourseCachingPresenterImpl();
        mPresenter.attachView(this);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // The cast holds because initPresenter always assigns a CourseCachingPresenterImpl before
        // bindEvents runs.
        mStartAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CourseCachingContract.ICourseCachingPresenter) mPresenter).resumeAll();
            }
        });
        mPauseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CourseCachingContract.ICourseCachingPresenter) mPresenter).pauseAll();
            }
        });
    }
}
