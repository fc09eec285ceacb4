/*
 * Lets the user pick a video or document, watch it upload and name it before submitting. Every
 * click goes to the presenter built in initPresenter. The presenter answers through the
 * IFileUploadView methods below, which post to the UI thread and move the screen between states.
 * The file button's Integer tag carries that state: it becomes 3 when the task starts, 1 while
 * uploading and 2 when done. Cancel, failure and a successful delete set it back to 0. The
 * presenter gets the tag with every click and can read it through getFileOperateButtonTag. It can
 * show or hide only the views registered in viewHolder.
 */
package com.sybefen.plugin.trainhelper.business.material.fileupload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * Android screen for adding a video or document material ("upload_file_type" 0 or 3). It only
 * renders state and forwards user actions to a FileUploadContract presenter. Presenter callbacks
 * may arrive off the main thread, so most view methods post their work through runOnUiThread.
 */
public class TrainHelperFileUploadActivity extends BaseActivity implements FileUploadContract.IFileUploadView {
    /**
     * Log tag used when onActivityResult logs what it receives.
     */
    private static final String TAG = "TrainHelperFileUploadActivity";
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
    private View mUploadDocLayout;
    private View mFileUploadNative;
    private View mFileUploadNetdisk;
    private CheckBox mAuthCheckBox;

    private FileUploadContract.IFileUploadPresenter mPresenter;
    /**
     * Holds only the most recent warning dialog, so the success and failure views can close it
     * when an upload ends.
     */
    private Dialog mConfirmDialog = null;

    /**
     * A soft reference lets the system reclaim the default preview under memory pressure;
     * getVideoCaptureDefaultImg decodes it again when needed.
     */
    private SoftReference<Bitmap> mVideoCaptureDefaultImg;

    /**
     * Tip restored whenever the screen returns to its empty state, after a cancel or a successful
     * delete.
     */
    private String mNormalTip = "若文件大小超过500M，建议在网页端上传";

    /**
     * Maps a layout id to its view for setViewVisibility; filled once in initView.
     */
    private SparseArray<View> viewHolder = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainhelper_fileupload);
        // initView must run before bindEvents, because the listeners are attached to the fields
        // that initView looks up.
        initView();
        bindEvents();
        // Last: the presenter reads the intent and toggles the views bound above.
        initPresenter();
    }

    private void initView() {
        initTitleCommon();
        mCommonTitleView.setMiddleText("添加素材");

        mFileContainer = findViewById(R.id.file_container);
        // The display metrics give the full screen size in pixels for the box height below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams lp = mFileContainer.getLayoutParams();
        // A 16:9 box on the shorter screen side, whatever the current orientation.
        lp.height = Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16;
        // For example, a 1080 x 1920 screen gives 1080 * 9 / 16 = 607 px after integer division,
        // in either orientation.
        mFileContainer.setLayoutParams(lp);

        mVideoCapture = (ImageView) findViewById(R.id.video_capture);
        // The placeholder stays until the presenter supplies a frame through initVideoCaptureView.
        mVideoCapture.setImageBitmap(getVideoCaptureDefaultImg());

        mVideoCaptureShader = findViewById(R.id.video_capture_shader);
        mFileTipText = (TextView) findViewById(R.id.tip_text);
        mFileOperateButton = (Button) findViewById(R.id.file_operate_btn);
        // The button tag is the presenter's state code, read back on every click: 0 pick a file, 1
        // uploading (cancel), 2 uploaded (delete), 3 busy. It must always be an Integer.
        mFileOperateButton.setTag(0);
        mProgressView = (CircleProgressView) findViewById(R.id.file_upload_progress);
        mCourseWareNameText = (EditText) findViewById(R.id.course_ware_name_value);
        // The limit of 40 here matches the clamp in initCoursewareNameView; change both together.
        mCourseWareNameText.setFilters(new InputFilter[]{new XLengthFilter(40, "素材名称最多输入40个字")});

        mUploadDocLayout = findViewById(R.id.ll_upload_doc);
        mFileUploadNetdisk = findViewById(R.id.file_upload_netdisk);
        mFileUploadNative = findViewById(R.id.file_upload_native);
        mAuthCheckBox = (CheckBox) findViewById(R.id.auth_checkbox);

        mVisibleEmployeeListContainer = findViewById(R.id.auth_employee_list_container);
        mVisibleEmployeeListValue = (TextView) findViewById(R.id.auth_employee_list_value);

        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);

        // Only ids registered here can be toggled by the presenter.
        viewHolder.put(R.id.ll_upload_doc, mUploadDocLayout);
        viewHolder.put(R.id.file_operate_btn, mFileOperateButton);
        // This line has no field of its own and is looked up only so the presenter can toggle it.
        viewHolder.put(R.id.auth_check_bottom_line, findViewById(R.id.auth_check_bottom_line));
        viewHolder.put(R.id.auth_employee_list_container, mVisibleEmployeeListContainer);
    }

    private void bindEvents() {
        // Every listener checks mPresenter, which is assigned only in initPresenter at the end of
        // onCreate.
        mCommonTitleView.addBackAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter != null) mPresenter.onBackPressed();
            }
        });

        mCommonTitleView.addRightAction("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) mPresenter.onUploadClick();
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
                // The tag is unboxed with an int cast, so it must hold an Integer or the click
                // throws.
                if (mPresenter != null) mPresenter.onFileOperateClick((int) v.getTag());
            }
        });

        // Local document: the presenter opens the attachment picker.
        mFileUploadNative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) mPresenter.onPickLocalDocument();
            }
        });

        // Document from messages or the net disk.
        mFileUploadNetdisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) mPresenter.onPickNetDiskFile();
            }
        });

        // This listener also fires when the box is checked by code, so the presenter hears those
        // changes as well.
        mAuthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPresenter != null) mPresenter.onAuthCheckChanged(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No null check here: onCreate has already assigned the presenter before any resume.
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
        // The presenter is destroyed after the superclass teardown; it is not used again
        // afterwards.
        mPresenter.destroy();
    }

    public void initPresenter() {
        // A new presenter is created each time this is called; attachView gives it this activity
        // as its view.
        mPresenter = new FileUploadPresenterImpl();
        mPresenter.attachView(this);
    }

    @Override
    public Context getViewContext() {
        // Returns the context field inherited from BaseActivity.
        return context;
    }

    @Override
    public void selfFinish() {
        finish();
    }

    @Override
    public int getRootLayoutHeight() {
        // The visible frame shrinks while the soft keyboard is shown.
        Rect rect = new Rect();
        mRootLayout.getWindowVisibleDisplayFrame(rect);
        // The height is in pixels, measured at the moment of the call.
        return rect.height();
    }

    @Override
    public String getCoursewareName() {
        // Null is returned only before initView has bound the field.
        return mCourseWareNameText != null ? mCourseWareNameText.getText().toString() : null;
    }

    @Override
    public void toastString(final String showText) {
        // The toast is posted so the presenter can call this from any thread.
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
        // An id not registered in viewHolder is ignored without an error.
        if (view != null)
            view.setVisibility(visibility);
    }

    @Override
    public void setFileOperateButtonTag(int tag) {
        // This sets the tag directly on the calling thread; it changes no visible state.
        if (mFileOperateButton != null)
            mFileOperateButton.setTag(tag);
    }

    @Override
    public int getFileOperateButtonTag() {
        // -1 only while the button is not bound yet.
        if (mFileOperateButton != null)
            return (int) mFileOperateButton.getTag();
        // The cast above has the same Integer requirement as the click listener.
        return -1;
    }

    @Override
    public void initCoursewareNameView(final String coursewareName) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null name leaves the current text untouched.
                if (mCourseWareNameText != null && coursewareName != null) {
                    mCourseWareNameText.setText(coursewareName);
                    // The field takes focus and the cursor goes to the end of the text.
                    mCourseWareNameText.requestFocus();
                    // Clamped to 40, the XLengthFilter limit, which may have cut the text.
                    mCourseWareNameText.setSelection(Math.min(coursewareName.length(), 40));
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
                    // The shader covers the preview once a frame is set; delete, cancel and
                    // failure hide it again.
                    mVideoCaptureShader.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 1000 is a successful delete: back to the empty state. Any other code is shown, and the tag
     * the caller passes in is restored so the button keeps working.
     */
    @Override
    public void updateDelVideoView(final int resultCode, final int tag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (resultCode == 1000) {
                    ToastUtils.show("删除成功");
                    // A successful delete returns every view to the empty state, the same one that
                    // cancel produces.
                    mVideoCapture.setImageBitmap(getVideoCaptureDefaultImg());
                    mVideoCaptureShader.setVisibility(View.INVISIBLE);
                    mFileOperateButton.setText("添加素材");
                    mFileTipText.setVisibility(View.VISIBLE);
                    mFileTipText.setText(mNormalTip);
                    // Tag 0 makes the next click a file pick again.
                    mFileOperateButton.setTag(0);
                    mProgressView.setVisibility(View.INVISIBLE);
                    // The name is cleared so the next file starts without one.
                    mCourseWareNameText.setText(null);
                } else {
                    mFileTipText.setVisibility(View.VISIBLE);
                    // The failure toast appends the raw result code.
                    ToastUtils.show("删除失败:" + resultCode);
                    //恢复选择文件按钮
                    mFileOperateButton.setTag(tag);
                }
            }

        });
    }

    /**
     * A list dialog; the chosen position goes to the listener.
     */
    @Override
    public void showFileTypeChooseDialog(final String[] items, final FileUploadContract.OnDialogListItemChooseListener listener) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The index of the tapped entry goes to the listener; for example, the second item
                // gives 1.
                new AlertDialog.Builder(TrainHelperFileUploadActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // With a null listener, tapping an item just closes the list.
                                if (listener != null) listener.onItemChosen(which);
                            }
                        })
                        .show();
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
                // Uses Activity's managed dialogs; the dialog for the id comes from
                // onCreateDialog, which this class does not override.
                showDialog(id);
            }
        });
    }

    @Override
    public void removeBaseCommonDialog(final int id) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // removeDialog drops the managed instance, so the next showDialog with the same id
                // builds a new dialog.
                removeDialog(id);
            }
        });
    }

    /**
     * Uploading: tag 1, so the next click means cancel; greyed button, progress from 0.
     */
    @Override
    public void showUploadStartView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mFileTipText.setVisibility(View.VISIBLE);
                // The tip stays empty until the first progress report writes the speed.
                mFileTipText.setText("");
                mFileOperateButton.setText("取消上传");
                mFileOperateButton.setTag(1);
                changeFileOperateViewStyle(true);
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setProgress(0);
                // Clears any finished mark left on the progress view by an earlier successful
                // upload.
                mProgressView.setOverTag(false);
            }
        });
    }

    @Override
    public void showUploadProgressView(long current, long total, String speed) {
        // Regular progress reports show the speed in the tip.
        showUploadProgressView(current, total, speed, false);
    }

    @Override
    public void showUploadProgressView(final long current, final long total, final String speed, final boolean isDealFile) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Capped at 99 while bytes are still reported; showUploadSuccessView marks the end.
                int progress = total > 0 ? (int) (current * 100L / total) : 0;
                // For example, 512 of 1024 bytes gives 50. 1024 of 1024 gives 100, which is shown
                // as 99. A total of 0 gives 0 instead of dividing by zero. The long product avoids
                // int overflow on files over about 21 MB.
                mProgressView.setProgress(progress <= 99 ? progress : 99);
                // While the file is being processed, the tip is hidden instead of showing a speed.
                if (isDealFile) {
                    mFileTipText.setVisibility(View.INVISIBLE);
                } else {
                    mFileTipText.setText("正在上传" + speed);
                }
            }
        });
    }

    @Override
    public void showUploadCancelView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Cancel resets the preview, button, style and name, the same as a successful
                // delete but with the tip left as it was.
                mVideoCapture.setImageBitmap(getVideoCaptureDefaultImg());
                mVideoCaptureShader.setVisibility(View.INVISIBLE);
                mFileTipText.setText(mNormalTip);
                mProgressView.setVisibility(View.INVISIBLE);
                mFileOperateButton.setText("添加素材");
                mFileOperateButton.setTag(0);
                // Restores the normal button look that showUploadStartView greyed out.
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
                mFileTipText.setVisibility(View.VISIBLE);
                // A null or empty error shows the bare failure text; otherwise a colon and the
                // error are appended.
                mFileTipText.setText("上传失败" + (error == null || error.length() == 0 ? "" : (":" + error)));
                mProgressView.setVisibility(View.INVISIBLE);
                mFileOperateButton.setText("添加素材");
                mFileOperateButton.setTag(0);
                changeFileOperateViewStyle(false);
                mCourseWareNameText.setText(null);
                // Closes a warning dialog that might still be open from before the upload failed.
                if (mConfirmDialog != null) {
                    mConfirmDialog.dismiss();
                }
            }
        });
    }

    /**
     * Tag 2 turns the button into delete; the progress view stays, marked as finished.
     */
    @Override
    public void showUploadSuccessView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mProgressView.setOverTag(true);
                mFileTipText.setVisibility(View.INVISIBLE);
                mFileOperateButton.setText("删除素材");
                mFileOperateButton.setTag(2);
                changeFileOperateViewStyle(false);
                // Closes any pending warning dialog now that the upload has finished.
                if (mConfirmDialog != null) {
                    mConfirmDialog.dismiss();
                }
            }
        });
    }

    /**
     * Tag 3 marks the time between the task being accepted and the first progress.
     */
    @Override
    public void showUploadTaskStartSuccessView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mFileTipText.setVisibility(View.VISIBLE);
                mFileTipText.setText("正在启动上传...");
                mFileOperateButton.setTag(3);
                // The button is greyed until progress arrives, but clicks still carry tag 3 to the
                // presenter.
                changeFileOperateViewStyle(true);
            }
        });
    }

    @Override
    public void setFileTipText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tip is always made visible, even if the progress view had hidden it.
                mFileTipText.setVisibility(View.VISIBLE);
                mFileTipText.setText(text);
            }
        });
    }

    /**
     * The listener may be null (a plain notice); the dialog is kept so upload results can close it.
     */
    @Override
    public void showWarningDialog(final String warning, final OfflineCacheBaseContract.OnDialogButtonClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CommonDialog dialog = CommonDialog.create(TrainHelperFileUploadActivity.this, warning);
                // Replaces the tracked dialog; an earlier one still on screen is no longer closed
                // by the upload results.
                mConfirmDialog = dialog;
                dialog.showWith(new CommonDialog.myDiaLogListener() {

                    @Override
                    public void onButtonClick(View v) {
                        // Ids other than the two buttons are ignored and the dialog stays open.
                        switch (v.getId()) {
                            case R.id.button_mydialog_enter:
                                dialog.dismiss();
                                if (listener != null) listener.onConfirm();
                                break;
                            case R.id.button_mydialog_cancel:
                                dialog.dismiss();
                                if (listener != null) listener.onCancel();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * The default preview is held softly and decoded again as RGB_565 when it was reclaimed.
     */
    private Bitmap getVideoCaptureDefaultImg() {
        if (mVideoCaptureDefaultImg != null) {
            Bitmap defaultBitmap = mVideoCaptureDefaultImg.get();
            if (defaultBitmap != null) {
                return defaultBitmap;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory of the placeholder.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap inputBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_capture_default_img, opts);
        // A fresh soft reference is stored after each decode.
        mVideoCaptureDefaultImg = new SoftReference<Bitmap>(inputBitmap);
        return inputBitmap;
    }

    /**
     * toDisable only changes the look; clicks still reach the presenter.
     */
    private void changeFileOperateViewStyle(final boolean toDisable) {
        // runOnUiThread runs the action at once when already on the UI thread, so calls from the
        // posted view methods apply immediately.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A disabled look uses the pressed background as a fixed image rather than the
                // state selector.
                mFileOperateButton.setBackgroundResource(toDisable ? R.drawable.btn_operate_file_bg_pressed : R.drawable.btn_operate_file_bg_selector);
                if (toDisable) {
                    mFileOperateButton.setTextColor(Color.parseColor("#999999"));
                } else {
                    // The color state list restores the state-dependent text colors used by the
                    // enabled look.
                    ColorStateList csl = getResources().getColorStateList(R.color.btn_operate_file_text_color);
                    mFileOperateButton.setTextColor(csl);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent is logged as "null" through string concatenation.
        FCLog.i(TAG, "requestCode:" + requestCode + ":resultCode:" + resultCode + ":data:" + data);
        if (mPresenter != null) {
            // The presenter sees the result before the superclass.
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //返回键交给presenter处理
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mPresenter != null) {
            mPresenter.onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
