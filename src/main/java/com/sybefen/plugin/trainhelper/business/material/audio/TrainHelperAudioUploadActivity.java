/*
 * Shows the upload screen for one audio or video course material and acts as the passive view of
 * an MVP pair whose presenter is AudioUploadPresenterImpl. User input is forwarded to the
 * presenter: title back and hardware back, submit, the visible-employee picker, the file button,
 * the record button and activity results. The presenter drives the screen back through the
 * IAudioUploadView methods, and most of them wrap their work in runOnUiThread so they can be
 * called from any thread. The file button's Integer tag holds the upload state. The idle,
 * uploading, uploaded and starting views set it to 0, 1, 2 and 3, and the presenter reads it on
 * every click.
 */
package com.sybefen.plugin.trainhelper.business.material.audio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetra.fs.common_utils.ToastUtils;
import com.mibetra.fs.dialogs.CommonDialog;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.components.CircleProgressView;
import com.sybefen.plugin.trainhelper.utils.XLengthFilter;

import java.lang.ref.SoftReference;

public class TrainHelperAudioUploadActivity extends BaseActivity implements AudioUploadContract.IAudioUploadView {
    private static final String TAG = "TrainHelperAudioUploadActivity";
    private Context mContext;
    private LinearLayout mRootLayout;
    private TextView mFileTipText;
    private TextView mVisibleEmployeeListValue;
    private Button mFileOperateButton;
    private CircleProgressView mProgressView;
    private View mFileContainer;

    private EditText mCourseWareNameText;
    private ImageView mVideoCapture;
    private View mVideoCaptureShader;
    private View mVisibleEmployeeListContainer;
    private Button mAudioRecordButton;

    private AudioUploadContract.IAudioUploadPresenter mPresenter;
    private Dialog mConfirmDialog = null;

    /**
     * Caches the decoded placeholder through a soft reference, so the garbage collector may
     * reclaim it under memory pressure and getVideoCaptureDefaultImg decodes it again on demand.
     */
    private SoftReference<Bitmap> mVideoCaptureDefaultImg;

    /**
     * This tip is restored whenever the screen returns to idle, after a successful delete or a
     * cancel.
     */
    private String mNormalTip = "若文件大小超过500M，建议在网页端上传";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainhelper_audio_upload);
        // Views must exist before bindEvents attaches listeners to them. The presenter is attached
        // last, which is why every listener checks mPresenter for null.
        initContext();
        initView();
        bindEvents();
        initPresenter();

    }

    /**
     * Maps layout ids to views for setViewVisibility. Only ids put here in initView can be toggled
     * by the presenter; any other id is silently ignored.
     */
    private SparseArray<View> viewHolder = new SparseArray<>();
    private LinearLayout ll_upload_doc;
    private Button fileUploadNative;
    private Button fileUploadNetdisk;
    private void initView() {

        initTitleCommon();
        mCommonTitleView.setMiddleText("添加素材");

        mFileContainer = findViewById(R.id.file_container);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams lp = mFileContainer.getLayoutParams();
        // Gives the file area a 16:9 shape based on the shorter screen side. For example, 1080 by
        // 1920 gives 1080 * 9 / 16 = 607, because integer division drops the .5; multiplying
        // before dividing keeps that precision.
        lp.height = Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16;
        mFileContainer.setLayoutParams(lp);

        mVideoCapture = (ImageView) findViewById(R.id.video_capture);
        // The placeholder stays until the presenter supplies a capture through
        // initVideoCaptureView.
        mVideoCapture.setImageBitmap(getVideoCaptureDefaultImg());

        mVideoCaptureShader = findViewById(R.id.video_capture_shader);
        mFileTipText = (TextView) findViewById(R.id.tip_text);
        mAudioRecordButton = (Button) findViewById(R.id.btn_audio_record);
        mFileOperateButton = (Button) findViewById(R.id.file_operate_btn);
        // Tag 0 is the idle state. The click listener unboxes this tag with an int cast, so it
        // must always hold an Integer.
        mFileOperateButton.setTag(0);
        mProgressView = (CircleProgressView) findViewById(R.id.file_upload_progress);
        mCourseWareNameText = (EditText) findViewById(R.id.course_ware_name_value);
        // Input for the material name is filtered with a limit of 40 and the message shown when it
        // is exceeded.
        mCourseWareNameText.setFilters(new InputFilter[]{new XLengthFilter(40,"素材名称最多输入40个字")});

        mVisibleEmployeeListContainer = findViewById(R.id.auth_employee_list_container);
        mVisibleEmployeeListValue = (TextView) findViewById(R.id.auth_employee_list_value);

        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);

        viewHolder.put(R.id.ll_upload_doc,ll_upload_doc);
        viewHolder.put(R.id.file_operate_btn,mFileOperateButton);
    }

    private void bindEvents() {
        // The title-bar back goes to onDeleteVideo, like the hardware back key in
        // dispatchKeyEvent. The presenter then decides what to discard and whether to call
        // selfFinish.
        mCommonTitleView.addBackAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter != null) mPresenter.onDeleteVideo();
            }

        });

        mCommonTitleView.addRightAction("提交",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) mPresenter.onSubmit();
            }
        });

        mVisibleEmployeeListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) mPresenter.onSelectEmployee();
            }
        });

        mFileOperateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current state tag so the presenter can choose between selecting,
                // cancelling, deleting or waiting.
                if (mPresenter != null) mPresenter.onButtonClick((int) v.getTag());
            }
        });


        mAudioRecordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPresenter != null) mPresenter.onAudioRecord();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lifecycle callbacks call the presenter without a null check; they rely on
        // initPresenter having run in onCreate.
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    public void initContext() {
        mContext = this;
    }

    public void initPresenter() {
        mPresenter = new AudioUploadPresenterImpl();
        mPresenter.attachView(this);
    }

    @Override
    public Context getViewContext() {
        return this.mContext;
    }

    @Override
    public void selfFinish() {
        finish();
    }

    @Override
    public int getRootLayoutHeight() {
        // The visible display frame excludes areas covered by system bars or the soft keyboard, so
        // the returned height shrinks while the keyboard is open.
        Rect rect = new Rect();
        mRootLayout.getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    @Override
    public String getCoursewareName() {
        return mCourseWareNameText != null ? mCourseWareNameText.getText().toString() : null;
    }

    @Override
    public void toastString(final String showText) {
        // runOnUiThread runs the action at once when called on the UI thread and otherwise posts
        // it, so the presenter may call this from background threads.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtils.show(showText);
            }
        });
    }

    @Override
    public void setViewVisibility(int viewId, int visibility) {
        View view = viewHolder.get(viewId);
        if (view != null)
            view.setVisibility(visibility);
    }

    @Override
    public void setFileOperateButtonTag(int tag) {
        if (mFileOperateButton!=null)
            mFileOperateButton.setTag(tag);
    }

    @Override
    public int getFileOperateButtonTag() {
        // Returns -1 when the button is absent, which stays distinct from the state tags 0 to 3.
        if (mFileOperateButton!=null)
            return (int) mFileOperateButton.getTag();
        return -1;
    }

    @Override
    public void initCoursewareNameView(final String coursewareName) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mCourseWareNameText != null) {
                    mCourseWareNameText.setText(coursewareName);
                    mCourseWareNameText.requestFocus();
                    // Puts the cursor at the end of the name but never past position 40. A
                    // 45-character name puts it at 40; a 12-character name puts it at 12.
                    if (coursewareName.length() > 40) {
                        mCourseWareNameText.setSelection(40);
                    } else {
                        mCourseWareNameText.setSelection(coursewareName.length());
                    }
                }
            }
        });
    }

    @Override
    public void initVideoCaptureView(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mVideoCapture != null) {
                    mVideoCapture.setImageBitmap(bitmap);
                }
                if (mVideoCaptureShader != null) {
                    mVideoCaptureShader.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void updateDelVideoView(final int resultCode, final int tag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A successful delete resets to idle: placeholder image, hidden shader and
                // progress, tag 0, tip restored and name cleared.
                if (resultCode == 1000) {
                    ToastUtils.show("删除成功");
                    mVideoCapture.setImageBitmap(getVideoCaptureDefaultImg());
                    mVideoCaptureShader.setVisibility(View.INVISIBLE);
                    mFileOperateButton.setText("本地文件");
                    mFileTipText.setVisibility(View.VISIBLE);
                    mFileTipText.setText(mNormalTip);
                    mFileOperateButton.setTag(0);
                    mProgressView.setVisibility(View.INVISIBLE);
                    mCourseWareNameText.setText(null);
                } else {
                    mFileTipText.setVisibility(View.VISIBLE);
                    ToastUtils.show("删除失败:" + resultCode);
                    //恢复选择文件按钮
                    mFileOperateButton.setTag(tag);
                }
            }

        });
    }

    @Override
    public void showEmployeeList(final String showText) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mVisibleEmployeeListValue != null) {
                    mVisibleEmployeeListValue.setText(showText);
                }
            }
        });
    }

    @Override
    public void showBaseCommonDialog(final int id) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Uses the Activity's managed-dialog mechanism, which is keyed by the integer id;
                // removeBaseCommonDialog below drops it by the same id.
                showDialog(id);
            }
        });
    }

    @Override
    public void removeBaseCommonDialog(final int id) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                removeDialog(id);
            }
        });
    }

    @Override
    public void showUploadStartView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mFileTipText.setVisibility(View.VISIBLE);
                mFileTipText.setText("");
                mFileOperateButton.setText("取消上传");
                // Tag 1 makes the next click a cancel. The button takes the greyed look, and the
                // progress ring restarts at 0 with its finished flag cleared.
                mFileOperateButton.setTag(1);
                changeFileOperateViewStyle(true);
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setProgress(0);
                mProgressView.setOverTag(false);
            }
        });
    }

    @Override
    public void showUploadProgressView(long current, long total, String fileName) {
        showUploadProgressView(current, total, fileName, false);
    }

    @Override
    public void showUploadProgressView(final long current, final long total, final String fileName, final boolean isDealFile) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The multiplication is done in long to avoid overflow on large files, and the
                // result is capped at 99 so that the finished state is shown only by
                // showUploadSuccessView. For example, 512 of 1024 gives 50; 1024 of 1024 gives
                // 100, which is shown as 99.
                int progress = (int) (current * 100L / total);
                int showProgress = progress <= 99 ? progress : 99;
                mProgressView.setProgress(showProgress);
                // While the file is being processed, the tip is hidden instead of naming the file.
                if (isDealFile) {
                    mFileTipText.setVisibility(View.INVISIBLE);
                } else {
                    mFileTipText.setText("正在上传" + fileName);
                }
            }
        });
    }

    @Override
    public void showUploadCancelView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A cancel returns to idle with tag 0 and the default look, and clears the entered
                // name.
                mVideoCapture.setImageBitmap(getVideoCaptureDefaultImg());
                mVideoCaptureShader.setVisibility(View.INVISIBLE);
                mFileTipText.setText(mNormalTip);
                mProgressView.setVisibility(View.INVISIBLE);
                mFileOperateButton.setText("添加素材");
                mFileOperateButton.setTag(0);
                changeFileOperateViewStyle(false);
                mCourseWareNameText.setText(null);
            }
        });
    }

    @Override
    public void showUploadFailedView(final String error) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mVideoCapture.setImageBitmap(getVideoCaptureDefaultImg());
                mVideoCaptureShader.setVisibility(View.INVISIBLE);
                // The colon and error are added only when error is non-null; "timeout" gives
                // "上传失败:timeout", and null gives "上传失败".
                mFileTipText.setText("上传失败" + (error == null ? "" : (":" + error)));
                mProgressView.setVisibility(View.INVISIBLE);
                mFileOperateButton.setText("添加素材");
                mFileOperateButton.setTag(0);
                changeFileOperateViewStyle(false);
                mCourseWareNameText.setText(null);
                // Closes a confirmation dialog left open from showWarningDialog so it cannot act
                // on a finished upload.
                if (mConfirmDialog != null) {
                    mConfirmDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showUploadSuccessView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Marks the ring as finished, and tag 2 makes the next click delete the uploaded
                // material.
                mProgressView.setOverTag(true);
                mFileTipText.setVisibility(View.INVISIBLE);
                mFileOperateButton.setText("删除素材");
                mFileOperateButton.setTag(2);
                changeFileOperateViewStyle(false);
                if (mConfirmDialog != null) {
                    mConfirmDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showWarningDialog(String warning, final OfflineCacheBaseContract.OnDialogButtonClickListener listener) {
        // The anonymous listener reads mConfirmDialog only at click time, after this assignment
        // has completed. Each button dismisses the dialog before notifying the presenter's
        // listener, and any other view id is ignored.
        mConfirmDialog = showWarningDialog(warning, new CommonDialog.myDiaLogListener() {

            @Override
            public void onButtonClick(View v) {
                switch (v.getId()) {
                    case R.id.button_mydialog_enter:
                        mConfirmDialog.dismiss();
                        if (listener != null) listener.onConfirm();
                        break;
                    case R.id.button_mydialog_cancel:
                        mConfirmDialog.dismiss();
                        if (listener != null) listener.onCancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private Dialog showWarningDialog(String warning, CommonDialog.myDiaLogListener listener) {
        // Creates the dialog, attaches the click listener, shows it, and returns it so the caller
        // can keep it for a later dismiss.
        CommonDialog dialog = CommonDialog.create(TrainHelperAudioUploadActivity.this, warning);
        dialog.showWith(listener);
        dialog.show();
        return dialog;
    }

    private Bitmap getVideoCaptureDefaultImg() {
        // Reuses the cached bitmap while the soft reference still holds it; otherwise falls
        // through and decodes it again.
        if (mVideoCaptureDefaultImg != null) {
            Bitmap defaultBitmap = mVideoCaptureDefaultImg.get();
            if (defaultBitmap != null) {
                return defaultBitmap;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha channel,
        // which halves the placeholder's memory.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap inputBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_capture_default_img, opts);
        mVideoCaptureDefaultImg = new SoftReference<Bitmap>(inputBitmap);

        return inputBitmap;
    }

    /**
     * Only the look changes: background and grey text when toDisable is true, the selector
     * background and colour list otherwise. The button stays clickable, and the presenter relies
     * on the tag to ignore clicks.
     */
    private void changeFileOperateViewStyle(final boolean toDisable) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mFileOperateButton.setBackgroundResource(toDisable ? R.drawable.btn_operate_file_bg_pressed : R.drawable.btn_operate_file_bg_selector);
                if (toDisable) {
                    mFileOperateButton.setTextColor(Color.parseColor("#999999"));
                } else {
                    ColorStateList csl = getResources().getColorStateList(R.color.btn_operate_file_text_color);
                    mFileOperateButton.setTextColor(csl);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the result, then lets the presenter handle it before the default Activity handling.
        FCLog.i("requestCode:" + requestCode + ":resultCode:" + resultCode + ":data:" + data);
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //返回键交给presenter处理
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mPresenter != null) {
            // Consuming only the back key-up keeps the default handling from finishing the
            // activity, so leaving goes through the presenter. When mPresenter is null, the
            // default behaviour applies.
            mPresenter.onDeleteVideo();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void showUploadTaskStartSuccessView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mFileTipText.setVisibility(View.VISIBLE);
                mFileTipText.setText("正在启动上传...");
                // Tag 3 marks the upload task as starting, before progress arrives in
                // showUploadStartView.
                mFileOperateButton.setTag(3);
                changeFileOperateViewStyle(true);
            }
        });
    }

    @Override
    public void setFileTipText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread like the other presenter-facing setters, so any thread
                // may call it.
                mFileTipText.setText(text);
            }
        });
    }

    private void showPreparingStatus() {
        // Does the same work as showUploadTaskStartSuccessView, but directly on the calling
        // thread, so it must be called on the UI thread.
        mFileTipText.setVisibility(View.VISIBLE);
        mFileTipText.setText("正在启动上传...");
        mFileOperateButton.setTag(3);
        changeFileOperateViewStyle(true);
    }

}
