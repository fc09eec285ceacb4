/*
 * Hosts the offline list together with a header row that summarises unfinished downloads and is
 * shown only while something is downloading. Presenter calls, possibly from disk pool threads,
 * update the header through runOnUiThread. updateCachingStatus decides header and empty-view
 * visibility, updateFolderStateAndName sets paused or running, and updateCachingFolderView fills
 * in speed, size and progress. Edit mode adds a checkbox to the header whose clicks report to the
 * presenter, and onDeleteConfirmed tells the presenter whether the header is part of the deletion.
 * A header tap outside edit mode opens the caching screen.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseActivity;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.components.ProgressButton;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.lidroid.xutils.util.DeviceInfoUtils;

/**
 * 离线缓存: finished videos grouped by course, under a "caching" folder row (the list's only
 * header) that leads to the caching screen.
 */
public class TrainHelperOfflineCacheActivity extends OfflineCacheBaseActivity implements OfflineCacheContract.IOfflineCacheView {

    private View mCachingFolder;
    private CheckBox mFolderCheckBox;
    private TextView mFolderName;
    private TextView mFolderState;
    private TextView mFolderSpeed;
    private TextView mFolderSize;
    private ProgressButton mFolderProgress;
    private View mEmptyView;
    private boolean mFolderPaused;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an instance already in the task, so
     * returning here does not deepen the stack; the three extras are the ones the model's
     * parseIntent reads.
     */
    public static void startTrainHelperOfflineCacheActivity(Context context, int trainHelperSourceType, String ea, int trainType) {
        Intent intent = new Intent(context, TrainHelperOfflineCacheActivity.class);
        intent.putExtra("trainHelperSourceType", trainHelperSourceType);
        intent.putExtra("ea", ea);
        intent.putExtra("trainType", trainType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before views are found, and views must be found
        // before initPresenter, since attaching the presenter may call view methods at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainhelper_offlinecache);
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
        mCommonTitleView.setMiddleText("离线缓存");

        mListView = (ListView) findViewById(R.id.cacheListView);
        mEmptyView = findViewById(R.id.ll_cacheVideo_emptyView);
        mEditBtnsBottom = (LinearLayout) findViewById(R.id.ll_cache_edit_bottom_btns);
        mSelectALL = (TextView) findViewById(R.id.tv_cache_select_all);
        mDeleteNum = (TextView) findViewById(R.id.tv_cache_delete);
        mStorageSizePb = (ProgressButton) findViewById(R.id.pb_cache_size);

        // The header takes list position 0, so group i is at position i + 1, as the model counts.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_train_helper_cache_header, mListView, false);
        mCachingFolder = header.findViewById(R.id.rl_cachingFolder);
        mFolderCheckBox = (CheckBox) header.findViewById(R.id.cb_cache_edit);
        mFolderName = (TextView) header.findViewById(R.id.tv_cache_coursenamee);
        mFolderState = (TextView) header.findViewById(R.id.tv_download_state);
        mFolderSpeed = (TextView) header.findViewById(R.id.tv_cache_speed);
        mFolderSize = (TextView) header.findViewById(R.id.tv_cache_size);
        mFolderProgress = (ProgressButton) header.findViewById(R.id.pb_caching_folder);
        // The header stays hidden until updateCachingStatus reports downloads, and its checkbox
        // stays hidden until edit mode. Passing false to addHeaderView makes the header
        // unselectable as a list item, so its own click listener handles taps.
        mCachingFolder.setVisibility(View.GONE);
        mFolderCheckBox.setVisibility(View.GONE);
        mListView.addHeaderView(header, null, false);

        mCachingFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box and runs its click listener, so tapping the row in
                // edit mode changes the count exactly as tapping the box does.
                if (mPresenter.isEditing()) {
                    mFolderCheckBox.performClick();
                } else {
                    ((OfflineCacheContract.IOfflineCachePresenter) mPresenter).openCachingScreen();
                }
            }
        });
        // A click listener, so unchecking from code does not change the count.
        mFolderCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OfflineCacheContract.IOfflineCachePresenter) mPresenter).onCheckedChanged(mFolderCheckBox.isChecked());
            }
        });
        // Runs last, after the base fields such as the list, bottom buttons and storage bar are
        // assigned.
        super.initView();
    }

    @Override
    public void initPresenter() {
        mPresenter = new OfflineCachePresenterImpl();
        mPresenter.attachView(this);
    }

    @Override
    protected void onDeleteConfirmed() {
        // A checked but hidden folder is not deleted: with no downloads the header is gone, and
        // false is passed even if the box was left checked.
        mPresenter.confirmDelete(mCachingFolder.getVisibility() == View.VISIBLE && mFolderCheckBox.isChecked());
    }

    @Override
    public void enterEditModel() {
        super.enterEditModel();
        // Posted to the UI thread because view calls may come from disk pool threads; the box
        // starts unchecked so no earlier selection carries into this edit.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFolderCheckBox.setChecked(false);
                mFolderCheckBox.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void quitEditModel() {
        super.quitEditModel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFolderCheckBox.setChecked(false);
                mFolderCheckBox.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void cancelAll() {
        super.cancelAll();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFolderCheckBox.setChecked(false);
            }
        });
    }

    @Override
    public void updateFolderStateAndName(final boolean isFolderPaused, final String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Written only on the UI thread, where updateCachingFolderView's runnable also
                // reads it, so runnables posted in order see the latest state.
                mFolderPaused = isFolderPaused;
                if (isFolderPaused) {
                    // the row's speed may have been drawn before the paused state arrived
                    mFolderSpeed.setText("");
                }
                mFolderName.setText(name);
                mFolderState.setText(isFolderPaused ? "已暂停" : "正在缓存");
                mFolderProgress.setIsProgressEnable(!isFolderPaused);
            }
        });
    }

    @Override
    public void updateCachingStatus(final int downingCount, final int finishedCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: 0 downloading and 3 finished hides both the header and the empty view,
                // while 0 and 0 shows only the empty view.
                mCachingFolder.setVisibility(downingCount > 0 ? View.VISIBLE : View.GONE);
                mEmptyView.setVisibility(downingCount == 0 && finishedCount == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void updateCachingFolderView(final OfflineCacheBaseContract.CacheDownloadState state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Speed stays blank while paused, even if progress updates keep arriving.
                mFolderSpeed.setText(mFolderPaused ? "" : TrainHelperUtil.formatSpeed(state.speed, false));
                mFolderSize.setText(DeviceInfoUtils.formatFileSize(state.downloadedLength, false) + "/" + DeviceInfoUtils.formatFileSize(state.totalLength, false));
                // Max is set before progress so the bar is read against this state's total.
                mFolderProgress.setMax(state.totalLength);
                mFolderProgress.setProgress(state.downloadedLength);
            }
        });
    }

    @Override
    public void hideCachingFolder() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setChecked does not fire the click listener, so hiding the row leaves the
                // presenter's selection count as it is.
                mFolderCheckBox.setChecked(false);
                mCachingFolder.setVisibility(View.GONE);
            }
        });
    }
}
