/*
 * Hosts the folder list: it finds the base widgets, titles the page from the courseware list and
 * attaches the folder presenter, which builds the adapter.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache.offlinecachefolder;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseActivity;
import com.sybefen.plugin.trainhelper.components.ProgressButton;

import java.util.ArrayList;

/**
 * The cached coursewares of one course, opened from the offline list with the extra
 * "data_courseware_list".
 */
public class TrainHelperOfflineCacheFolderActivity extends OfflineCacheBaseActivity implements OfflineCacheFolderContract.IOfflineCacheFolderView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainhelper_cache_folder);
        initContext();
        initView();
        // initView must run before initPresenter, because the presenter's attachView sets the list
        // adapter at once and needs the list view.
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
        ArrayList<CoursewareVo> coursewares = (ArrayList<CoursewareVo>) getIntent().getSerializableExtra("data_courseware_list");
        // The title is the course name of the first courseware, or blank when the extra is missing
        // or empty.
        mCommonTitleView.setMiddleText(coursewares != null && coursewares.size() > 0 ? coursewares.get(0).courseName : "");

        mListView = (ListView) findViewById(R.id.cacheListView);
        mEditBtnsBottom = (LinearLayout) findViewById(R.id.ll_cache_edit_bottom_btns);
        mSelectALL = (TextView) findViewById(R.id.tv_cache_select_all);
        mDeleteNum = (TextView) findViewById(R.id.tv_cache_delete);
        mStorageSizePb = (ProgressButton) findViewById(R.id.pb_cache_size);
        // Called last, once the list, bottom buttons and storage bar fields are set.
        super.initView();
    }

    @Override
    public void initPresenter() {
        mPresenter = new OfflineCacheFolderPresenterImpl();
        mPresenter.attachView(this);
    }
}
