/*
 * Groups the model-view-presenter pieces of the audio upload screen. The view shows upload
 * progress, failure, cancellation and success, along with dialogs and the employee list. The
 * presenter receives button clicks, lifecycle events and activity results once attachView has
 * given it a view. The model holds the selected users and their maximum count, and the remaining
 * interfaces report upload start results and audio recording events.
 */
package com.sybefen.plugin.trainhelper.business.material.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sybefen.plugin.trainhelper.beans.User;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;

import java.util.List;

public class AudioUploadContract {

    /**
     * Defaults describe a screen that is visible, not uploading and not cancelled, with a root
     * layout height of 0 until it is measured.
     */
    public static class ViewState{

        public int    rootLayoutHeight = 0;
        public boolean visible     = true;
        public boolean uploading   = false;
        public boolean cancelled   = false;

    }

    public interface IAudioUploadView {

        String getCoursewareName();

        void setFileTipText(String text);

        void toastString(String mss);

        void hideInput();

        /**
         * 初始化课程名称view
         */
        void initCoursewareNameView(String coursewareName);

        int getRootLayoutHeight();

        void initVideoCaptureView(Bitmap path);

        void setViewVisibility(int state, int visibility);

        /**
         * 文件操作按钮的tag
         *
         * @return
         */
        int getFileOperateButtonTag();

        /**
         * 设置文件操作按钮的tag
         *
         * @param tag
         */
        void setFileOperateButtonTag(int tag);

        void selfFinish();

        void showWarningDialog(String message, OfflineCacheBaseContract.OnDialogButtonClickListener listener);

        void showEmployeeList(String orgName);

        Intent getIntent();

        /**
         * show上传进度条
         */
        void showUploadProgressView(long viewState, long uploadSize, String percent);
        /**
         * Same as the three-argument overload, with an extra flag saying whether an upload is
         * running.
         */
        void showUploadProgressView(long viewState, long uploadSize, String percent,boolean isUploading);

        /**
         * 上传失败
         *
         * @param message
         */
        void showUploadFailedView(String message);

        /**
         * 上传取消
         */
        void showUploadCancelView();

        void showUploadTaskStartSuccessView();

        /**
         * 上传成功
         */
        void showUploadSuccessView();

        /**
         * 开始上传
         */
        void showUploadStartView();

        Context getViewContext();

        void showBaseCommonDialog(int ret);

        void removeBaseCommonDialog(int ret);

        /**
         * @param state 展示对应状态view
         */
        void updateDelVideoView(int state, int resultCode);
    }

    /**
     * attachView must be called before the other methods so the presenter has a view to update.
     */
    public interface IAudioUploadPresenter {

        void onDestroy();

        void onButtonClick(int operateType);

        void onActivityResult(int requestCode, int resultCode, Intent result);

        void attachView(IAudioUploadView view);

        void onSelectEmployee();

        void onAudioRecord();

        void onStartUpload();

        void onCancelUpload();

        void onDeleteVideo();

        void onSubmit();

        void onResume();

        void onPause();
    }

    /**
     * The presenter is passed in through setPresenter; handleIntent receives the screen's launch
     * intent.
     */
    public interface IAudioUploadModel {

        void setPresenter(IAudioUploadPresenter presenter);

        void handleIntent(Intent intent);

        void setUsers(List<User> users);

        List<User> getUsers();

        int getMaxCount();
    }


    /**
     * onStartFailed carries an integer error code rather than a message.
     */
    public interface IUploadTaskStartCallBack {
        void onStartSuccess();

        void onStartFailed(int errorCode);
    }

    /**
     * Declares no methods, so implementing it adds no behaviour.
     */
    public interface OnDialogListItemChooseListener {
    }

    /**
     * onRecordData gets the buffer, the number of bytes read into it, and the running total
     * recorded so far; onRecordSaved gives the output file path.
     */
    public interface OnThAudioRecordListerner {
        void onRecordFailed();
        void onRecordData(byte[] buffer, int read, long recordedBytes);
        void onRecordSaved(String outputPath);
        void onRecordStop();
    }

}
