/*
 * Shows a course document as a scrollable set of page images and reports reading progress.
 * onCreate builds the title, the view and the loading dialog, then initData reads the launch
 * extras and requests preview info for the document path. A response with pages builds one image
 * path per page and opens them in DocPreviewViewOld at the saved page. A response with zero pages
 * closes the screen instead. synCourseStatus tells the registered page listeners about a page
 * change and posts progress to the server, keeping the returned sync id for the next post. back()
 * hands the current page to the caller as the activity result.
 */
package com.sybefen.plugin.trainhelper.docpreview;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.core.http.FsHttp;
import com.core.http.callback.JsonCallback;
import com.mibetra.fs.common_utils.ToastUtils;
import com.sybefen.plugin.trainhelper.components.LoadingProDialog;
import com.fs.beans.beans.DocumentPreviewInfo;
import com.sybefen.dataimpl.msg.SingletonObjectHolder;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.SyncStatusResult;
import com.sybefen.plugin.trainhelper.beans.WebDocPreviewInfo;
import com.sybefen.plugin.trainhelper.business.coursedetail.TrainHelperDetailActivity;
import com.sybefen.plugin.trainhelper.interfaces.IDocPreviewCallBack;
import com.sybefen.plugin.trainhelper.utils.TrainHelperFileUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.sybefen.stat_engine.EngineManager;
import com.sybefen.stat_engine.StatEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 培训助手 - 文档查看
 */
public class TrainHelperDocViewActivity extends BaseActivity {
    private static final String TAG = "TrainHelperDocViewActivity";
    private String mCorpId = "";
    private String mCourseId = "";
    private String mCourseWareId = "";
    /**
     * sourceType, EA, trainType and extendParamsMap come from the intent and are passed unchanged
     * to every progress sync.
     */
    private int sourceType = 0;
    private String EA = "";
    private int trainType = 0;
    private String extendParamsMap = "";
    /**
     * Holds ILLEGAL_ID until the intent supplies a sync id or the first successful sync replaces
     * it with the server's id.
     */
    private int mSyncId = ILLEGAL_ID;
    /**
     * 当前页码
     */
    public static final String PAGE_INDEX_TAG = "pageIndexTag";
    /**
     * Default sync id when the intent has no "syncId" extra.
     */
    public static final int ILLEGAL_ID = -1;
    private String mUserId = "";
    private String mDocNPath = "";
    private String mMediaId = "";
    private String mDocCourseName = "";
    private int mDocLastPage = 0;
    private int mPageSum;
    private DocPreviewViewOld mDocPreviewView;
    /**
     * One path per page, built in page order, so index i is page i.
     */
    private ArrayList<String> mBitMaps;
    private boolean inited;
    LoadingProDialog loadingDialog;
    /**
     * Last preview response; its pageCount sets mPageSum.
     */
    DocumentPreviewInfo mDocumentPreviewInfo;

    /**
     * Order matters: the title and view must exist before initData, which shows loadingDialog and starts
     * the preview request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_helper_docview_detail_layout);
        setIgnoreMultitouch(false);
        initTitle();
        initView();
        initData();
    }

    void initTitle() {
        initTitleCommon();
        // The close action records the result before finishing, so the caller gets the page index
        // just as with the back key.
        mCommonTitleView.addLeftAction("课程详情", R.drawable.close,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back();
                        finish();
                    }
                });
    }

    private void initView() {
        mDocPreviewView = (DocPreviewViewOld) findViewById(R.id.view_docPreview);
        loadingDialog = LoadingProDialog.create(this);
        // The dialog can be dismissed with the back key but not by touching outside it.
        loadingDialog.setCancelable(true);
        loadingDialog.applyDefaultStyle();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void initData() {
        loadingDialog.show();
        // Missing int extras fall back to 0. Missing string extras leave these fields null,
        // replacing their "" defaults.
        sourceType = getIntent().getIntExtra("trainHelperSourceType", 0);
        EA = getIntent().getStringExtra("ea");
        trainType = getIntent().getIntExtra("trainType", 0);
        extendParamsMap = getIntent().getStringExtra("extendParamsMap");
        mCourseId = getIntent().getStringExtra("courseId");
        mSyncId = getIntent().getIntExtra("syncId", ILLEGAL_ID);//学习进度上报接口标识
        /**
         *  获取启动该界面intent中的数据
         */
        mUserId = getIntent().getStringExtra("trainhelper_userid");
        mCorpId = getIntent().getStringExtra("trainhelper_corpid");
        mDocNPath = getIntent().getStringExtra("trainhelper_doc_npath");
        mDocCourseName = getIntent().getStringExtra("trainhelper_doc_coursename");
        mDocLastPage = getIntent().getIntExtra("trainhelper_doc_last_page", 0);
        mMediaId = getIntent().getStringExtra("trainhelper_media_id");
        mCourseWareId = getIntent().getStringExtra("courseWareId");
        startImagePreview();


    }

    private void startImagePreview() {
        // GET to the enhanced preview URL, with the document path as the "path" parameter; the
        // result drives showPreviewInfo.
        FsHttp.get(WebApiUtils.getEnhancedDocPreviewUrl()).addParam("path", mDocNPath).request(new JsonCallback<DocumentPreviewInfo>() {
            @Override
            public void onSuccess(DocumentPreviewInfo data, int statusCode) {
                showPreviewInfo(data, statusCode);
            }

            @Override
            public void onFail(int statusCode, String errorMsg, IOException e) {
                ToastUtils.show("文档加载失败");
                // Logs a failed-play event tagged with the course id before dismissing the dialog.
                StatEngine.tick("TA_app_fail_play_course", new Object[]{mCourseId, "0"});
                FCLog.e("previewOffice.Err.httpStatusCode:" + statusCode + ",err:" + errorMsg);
                loadingDialog.dismiss();
            }

            public void showPreviewInfo(DocumentPreviewInfo respose, int code) {
                FCLog.e("previewOffice.Err.response:" + respose);
                // A null body only dismisses the dialog, without a toast.
                if (respose != null) {
                    mDocumentPreviewInfo = respose;
                    mPageSum = mDocumentPreviewInfo.pageCount;
                    // Zero pages means the document cannot be shown, so the screen closes after a
                    // toast. Any other count opens the page images.
                    if (mPageSum == 0) {
                        StatEngine.tick("TA_app_fail_play_course", new Object[]{mCourseId, "0"});
                        ToastUtils.show("本课时的素材发生转码错误（需重新上传），请联系课程管理员！");
                        finish();
                    } else {
                        initImageDocView();
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    private void startHtmlPreview() {
        // Asks DocPreviewManager for page paths. A list in onSuccess opens the document;
        // onCommonResult reports an error.
        DocPreviewManager.getInstance().getPreviewInfo(mDocNPath, new IDocPreviewCallBack() {
            @Override
            public void onPreviewInfo(WebDocPreviewInfo info) {
                if (info != null) {

                    final int direction = info.direction;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (direction == 1) {
                            } else {
                            }
                        }
                    });
                }

            }

            @Override
            public void onSuccess(Object object) {
                // Page paths arrive as an ArrayList; any other object, or null, is ignored and
                // the dialog stays up.
                if (object != null && object instanceof ArrayList) {
                    final ArrayList<String> bitMaps = (ArrayList<String>) object;

                    // The view is opened through mHandler, not inside the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initHtmlDocView(bitMaps);
                        }
                    });

                }
            }


            @Override
            public void onCommonResult(CommonResult response) {
                // Any common result is treated as the end of loading and its error message is
                // shown.
                loadingDialog.dismiss();
                ToastUtils.show(response.getErrorMessage());
            }

        });
    }

    public void synCourseStatus(int position) {
        // Nothing is reported once the activity is finishing.
        if (!isFinishing()) {
            // Each listener of this type held by the singleton registry is told the new position
            // before the server sync.
            final List<TrainHelperDetailActivity.OnDocPageChangeListener> ls = SingletonObjectHolder.getInstance().findObjects(TrainHelperDetailActivity.OnDocPageChangeListener.class);//回调找对应对象
            for (TrainHelperDetailActivity.OnDocPageChangeListener l : ls) {
                l.onPageChanged(position);
            }
            //同步学习进度
            int cIdInt = TrainHelperUtil.parseIntOrDefault(mCourseId, 0);
            int courseWareIdInt = TrainHelperUtil.parseIntOrDefault(mCourseWareId, 0);
            TrainHelperWebApiUtil.syncCourse(mSyncId, cIdInt, courseWareIdInt, position + 1, sourceType, EA, trainType, extendParamsMap, statCallback);
        }
    }

    /**
     * Shared by every sync call. A success stores the returned id in mSyncId, so later syncs send
     * it instead of ILLEGAL_ID.
     */
    TrainhelperHttpCallback<SyncStatusResult> statCallback = new TrainhelperHttpCallback<SyncStatusResult>() {

        @Override
        public void onSuccess(SyncStatusResult response) {
            saveSyncId(response);
        }

        public void saveSyncId(SyncStatusResult syncStatusResult) {
            mSyncId = syncStatusResult.id;
        }

        @Override
        public void onError(CommonResult response) {
            // Sync errors are shown only in debug builds and are otherwise silent.
            if (EngineManager.isDeBugType()) {
                ToastUtils.show(response.getErrorMessage());
            }
        }

    };

    /**
     * 按页数生成各页图片路径并打开文档
     */
    private void initImageDocView() {
        loadingDialog.dismiss();
        mBitMaps = new ArrayList<>();
        // For mPageSum 3 this builds paths for indexes 0, 1 and 2 from the document path.
        for (int i = 0; i < mPageSum; i++) {
            String filename = TrainHelperFileUtil.buildFilePath(i, mDocNPath);
            mBitMaps.add(filename);
        }
        // Opens at mDocLastPage, the saved page from the intent (0 if absent).
        mDocPreviewView.openDocument(mBitMaps, mDocLastPage, mDocNPath, mPageSum, mCourseWareId);
        if (!TextUtils.isEmpty(mDocCourseName)) {
            mDocPreviewView.setTitle(mDocCourseName);
        }
        // Set only after a document is opened, so onConfigurationChanged has pages to reload.
        inited = true;
    }

    private void initHtmlDocView(ArrayList<String> bitMaps) {
        loadingDialog.dismiss();
        // Here the page count comes from DocPreviewManager for this path rather than from
        // mPageSum.
        mDocPreviewView.openDocument(bitMaps, mDocLastPage, mDocNPath, DocPreviewManager.getInstance().getPageCount(mDocNPath), mCourseWareId);
        if (!TextUtils.isEmpty(mDocCourseName)) {
            mDocPreviewView.setTitle(mDocCourseName);
        }
        inited = true;
    }


    /**
     * Shows or hides the view's bars in turn. setFullScreen only hides them.
     */
    public void toggleFullScreen() {
        mDocPreviewView.toggleBars();
    }

    public void setFullScreen() {
        mDocPreviewView.hideBars();
    }

    @Override
    protected void onDestroy() {
        // Pending page requests are cancelled and the manager singleton released before the
        // activity is torn down.
        if (mDocPreviewView != null) {
            mDocPreviewView.cancelRequests();
        }
        DocPreviewManager.getInstance().release();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    private void back() {
        final Intent data = new Intent();
        if (mDocPreviewView != null) {
            // Stores currentPage plus one, so currentPage 4 returns 5. Without a view the result
            // carries no page extra.
            data.putExtra(PAGE_INDEX_TAG, mDocPreviewView.currentPage + 1);
        }
        setResult(RESULT_CODE_DOC_VIEW, data);
    }

    /**
     * Result code the caller checks before reading PAGE_INDEX_TAG.
     */
    public static final int RESULT_CODE_DOC_VIEW = 101;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pages are reloaded only after a document has been opened.
        if (inited) {
            mDocPreviewView.reloadPages();
        }
    }
}
