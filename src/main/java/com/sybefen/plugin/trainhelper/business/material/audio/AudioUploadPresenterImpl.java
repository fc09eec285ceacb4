/*
 * Drives a material upload screen: it takes files picked in other activities, uploads them, shows
 * progress and speed, and submits a name with chosen administrators through MaterialSubmitManager.
 * A video pick uploads through a chunks uploader with a server token (submitType 0). A document
 * pick goes through MaterialUploadManager.uploadFiles, and its progress and completion come back
 * through the state and progress callbacks registered when the file service connects (submitType
 * 2). A netdisk or attachment pick is ready to submit at once (submitType 1). attachView must run
 * first, because it builds the model, binds the service and reads the intent; onDestroy cancels,
 * releases and unbinds. Upload, delete and submit paths all share submitType, canSubmit,
 * uploadDone, tokenInfo and tempFilePath, and the temp path is mirrored to SharedPreferences under
 * "mTempFilePath".
 */
package com.sybefen.plugin.trainhelper.business.material.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.pluginapi.HostInterfaceManager;
import com.mibetra.fs.pluginapi.file.beans.FileInfo;
import com.mibetra.fs.pluginapi.fileserver.FileServiceBinder;
import com.mibetra.fs.pluginapi.fileserver.IFileServer;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadProgressCallback;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadStateCallback;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadTaskInfo;
import com.mibetra.fs.pluginapi.fileserver.upload.IFileUploaderBusinessCallback;
import com.sybefen.fshttp.web.http.FileChunksUploader;
import com.sybefen.fshttp.web.http.FileUploadCallBack;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.fshttp.web.http.beans.TokenInfo;
import com.sybefen.fshttp.web.http.beans.UploadFileInfo;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.AFeedAttachEntity;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CreateOrUpdateResult;
import com.sybefen.plugin.trainhelper.beans.FSNetDiskFileInfoItem;
import com.sybefen.plugin.trainhelper.beans.User;
import com.sybefen.plugin.trainhelper.business.material.MaterialSubmitManager;
import com.sybefen.plugin.trainhelper.business.material.MaterialUploadManager;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.threadmanager.FileUploadThreadPool;
import com.sybefen.plugin.trainhelper.utils.ActivityJumpUtil;
import com.sybefen.plugin.trainhelper.utils.OpenFunctionUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.URLUtil;
import com.sybefen.stat_engine.StatEngine;
import com.sybefen.stat_engine.events.StatEvent;
import com.sybefen.stat_engine.events.session.UeEventSession;
import com.sybefen.stat_engine.statuscode.ErrTypeEnum;
import com.sybefen.stat_engine.statuscode.ErrorType;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioUploadPresenterImpl implements AudioUploadContract.IAudioUploadPresenter {
    private AudioUploadContract.IAudioUploadView view;
    private AudioUploadContract.IAudioUploadModel model;
    /**
     * Holds the root layout height baseline read 500 ms after attach; finishView compares the live
     * height against it.
     */
    AudioUploadContract.ViewState viewState = new AudioUploadContract.ViewState();
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the presenter; the
     * timer and upload state callbacks post their UI work through it.
     */
    Handler handler = new Handler();
    /**
     * Set by startUpload from fetchTokenInfo. When non-null, it means a video upload has a
     * server-side token that onSubmit case 0, delete and exit must deal with. It is cleared on
     * bind, on a successful submit and by updateAfterDelete with code 1000.
     */
    private TokenInfo tokenInfo;
    /**
     * Set true by the progress callback. When state 4 arrives, it decides between finishing at
     * once and playing the five-step progress timer.
     */
    private boolean progressing;
    private Timer progressTimer;
    /**
     * Step counter for the progress timer; it runs from 0 to 5 and is reset to 0 when the timer
     * ends.
     */
    private long progressTick;
    /**
     * Start, end and fail times of the service-driven upload, used only for the TA_app_upload_time
     * duration ticks.
     */
    private long uploadStartTime = 0;
    private long uploadEndTime = 0;
    private long uploadFailTime = 0;
    /**
     * Baseline for the speed shown by uploadProgressCallback; reset when state 1 arrives.
     */
    private long lastProgressTime = 0;
    private long lastProgressBytes = 0;
    /**
     * Open only between a video pick and that upload's end, failure or cancel; set to null once
     * ticked so it is never ended twice.
     */
    private UeEventSession videoUploadSession;
    /**
     * Open from a document pick until state 4 or state 2 arrives; the netdisk path opens and ends
     * it at once.
     */
    private UeEventSession docUploadSession;

    /**
     * -1 means nothing to submit. The pick handlers set it to 0, 1 or 2, and cancel, delete and a
     * successful submit put it back to -1.
     */
    private int submitType = -1;
    private SharedPreferences sharedPreferences;
    /**
     * Temp path reported by businessCallback. Callbacks keep writing it to preferences so that
     * onSubmit case 2 can read it back from there.
     */
    private String tempFilePath;
    /**
     * Button tag taken before the tag is forced to 3, so that a failed submit or delete can put it
     * back.
     */
    private int savedButtonTag = -1;
    /**
     * Gate checked first by onSubmit. onUploadSuccess and a netdisk pick set it true; a video task
     * start, state 1, and a delete with code 1000 set it false.
     */
    private boolean canSubmit = false;
    /**
     * Starts true and is false only while the progress timer runs; onSubmit cases 1 and 2 refuse
     * to send while it is false.
     */
    private boolean uploadDone = true;
    private boolean attachSelected;
    /**
     * Set by document and netdisk picks. onDeleteVideo uses it to decide whether leaving needs a
     * confirm, and the cancel ticks use it to pick "0" or "1".
     */
    private boolean materialSelected = false;
    /**
     * Shared by all three submit paths in onSubmit. Each path removes dialog 6, which onSubmit
     * opened.
     */
    private MaterialSubmitManager.ISubmitCallBack submitCallBack = new MaterialSubmitManager.ISubmitCallBack() {
        @Override
        public void onSuccess(CreateOrUpdateResult updateResult) {
            if (isViewAttached()) {
                view.removeBaseCommonDialog(6);
                view.toastString("提交成功!");
            }
            submitType = -1;
            tokenInfo = null;
            finishView();
        }

        @Override
        public void onFailure(CommonResult errorResult) {
            if (isViewAttached()) {
                view.removeBaseCommonDialog(6);
                view.toastString(errorResult.getErrorMessage());
                view.setFileOperateButtonTag(savedButtonTag);
            }
            FCLog.e("errorCode:" + errorResult.getErrorCode() + ":errorMsg:" + errorResult.getErrorMessage());
        }

        @Override
        public void onComplete() {
            // Runs after a local file's submit succeeds: the picked file and the saved temp path
            // are cleared.
            MaterialSubmitManager.getInstance().setFileInfo(null);
            tempFilePath = null;
            sharedPreferences.edit().putString("mTempFilePath", "").commit();
        }
    };
    /**
     * Used only by the video path through startUpload. Its timing fields are separate from the
     * presenter-level ones that the service callbacks use.
     */
    private FileUploadCallBack uploadCallBack = new FileUploadCallBack() {
        public long startTime = 0;
        public long endTime = 0;
        public long failTime = 0;
        private long lastTime = 0;
        private long lastBytes = 0;

        @Override
        public void onSuccess() {
            endTime = System.currentTimeMillis();
            StatEngine.tick("TA_app_android_addmaterial_submit", new Object[]{"1", "1"});
            StatEngine.tick("TA_app_upload_time", new Object[]{"1", endTime - startTime});
            int maxCount = model != null ? model.getMaxCount() : -1;
            if (maxCount == 0 && videoUploadSession != null) {
                videoUploadSession.endTick();
                videoUploadSession = null;
            }
            onUploadSuccess();
        }

        @Override
        public void onFail(String message) {
            // Same maxCount rule as onSuccess. The session error carries the whole message, or
            // null when there is none.
            failTime = System.currentTimeMillis();
            int maxCount = model != null ? model.getMaxCount() : -1;
            if (maxCount == 0 && videoUploadSession != null) {
                videoUploadSession.errorTick(ErrorType.newInstance(ErrTypeEnum.Biz_Error, "", message == null ? null : message.substring(0, message.length())));
                videoUploadSession = null;
            }
            StatEngine.tick("TA_app_android_addvideo_submit", new Object[]{"0", "1"});
            StatEngine.tick("TA_app_upload_time", new Object[]{"1", failTime - startTime});
            if (isViewAttached()) {
                view.showUploadFailedView(message);
            }
        }

        @Override
        public void onProgress(long current, long total) {
            // Updates closer than 500 ms to the last shown one are dropped, so the divisor is
            // always above 500. Example: lastTime 1000, curTime 1600, bytes going from 0 to
            // 3,000,000 gives 3,000,000 * 1000 / 600 = 5,000,000 B/s, shown as "4.77MB/s".
            long curTime = System.currentTimeMillis();
            if (curTime - lastTime > 500L) {
                long deltaValue = (current - lastBytes) * 1000 / (curTime - lastTime);
                String speed = formatDataSize(deltaValue) + "/s";
                lastTime = curTime;
                lastBytes = current;
                if (isViewAttached()) {
                    view.showUploadProgressView(current, total, speed);
                }
            }
        }

        @Override
        public void onStart() {
            // Resets the speed baseline so the first shown speed is measured from the start of
            // this upload, not from an earlier one.
            startTime = System.currentTimeMillis();
            lastTime = System.currentTimeMillis();
            lastBytes = 0;
            if (isViewAttached()) {
                view.showUploadStartView();
            }
        }

        @Override
        public void onCancel() {
            FCLog.i("onCancel time:" + System.currentTimeMillis() + ":isFinishing:");
            if (isViewAttached()) {
                view.showUploadCancelView();
            }
        }
    };

    private ServiceConnection uploadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the uploader tied to uploadStateCallback when the service goes away; cleanUp
            // does the same on destroy.
            MaterialUploadManager.getInstance().releaseUploader(uploadStateCallback);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a FileServiceBinder, or the cast throws. Registering the state
            // and progress callbacks here is what lets document uploads report back to this
            // presenter.
            FileServiceBinder binder = (FileServiceBinder) service;
            MaterialUploadManager.getInstance().initFileServer(binder);
            MaterialUploadManager.getInstance().addStateCallback(uploadStateCallback);
            MaterialUploadManager.getInstance().addProgressCallback(uploadProgressCallback);
        }
    };

    @Override
    public void attachView(AudioUploadContract.IAudioUploadView view) {
        // The view must be set before initPresenter, because binding and reading the intent both
        // go through it.
        this.view = view;
        initPresenter();
    }

    @Override
    public void onDestroy() {
        // cleanUp needs the view to unbind the service, so the view is cleared only after it runs.
        cleanUp();
        view = null;

    }

    @Override
    public void onStartUpload() {

    }

    @Override
    public void onCancelUpload() {

    }

    private void initPresenter() {
        // The model is created once and kept across re-attaches; only its presenter link is
        // renewed.
        if (model == null) {
            model = new AudioUploadModelImpl();
        }
        model.setPresenter(this);
        bindUploadService();

        // The root height is read after 500 ms, once layout has run, as the baseline finishView
        // compares against. It is skipped when view is no longer attached when it fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    viewState.rootLayoutHeight = view.getRootLayoutHeight();
                }
            }
        }, 500);
    }

    private void cleanUp() {
        // cancelUpload also resets submitType and wipes the saved temp path in preferences. The
        // unbind happens only while a view context is still there.
        cancelUpload();
        MaterialUploadManager.getInstance().releaseUploader(uploadStateCallback);
        if (isViewAttached()) {
            view.getViewContext().unbindService(uploadServiceConnection);
        }

    }

    private void bindUploadService() {
        // Preferences are obtained only when a view is attached. Later code that writes
        // "mTempFilePath" expects this to have run with a view present.
        tokenInfo = null;
        Intent serviceIntent = new Intent("com.mibetra.fs.pluginapi.fileserver_SERVICE");
        serviceIntent.setComponent(IFileServer.g_FileServiceComponentName);
        if (isViewAttached()) {
            view.getViewContext().bindService(serviceIntent, uploadServiceConnection, Context.BIND_AUTO_CREATE);
            sharedPreferences = view.getViewContext().getSharedPreferences("Trainhelper_fileupload", Context.MODE_PRIVATE);
        }

        model.handleIntent(view.getIntent());
        // Max count is read after handleIntent, so the launching intent decides it. A value of 3
        // shows the document upload row and hides the file operate button.
        if (model.getMaxCount() == 3) {
            view.setViewVisibility(R.id.ll_upload_doc, View.VISIBLE);
            view.setViewVisibility(R.id.file_operate_btn, View.GONE);
        }
    }

    private boolean isViewAttached() {
        // Both the view and its context must be non-null; every UI call in this class is guarded
        // by this check.
        return view != null && view.getViewContext() != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, as from a cancelled picker, is ignored. Request codes 0 and 2 go to the
        // video handler, 111 to documents, 1 to administrator selection and 199 to the netdisk
        // pick; any other code is ignored.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0://视频
            case 2:
                handleVideoResult(data);
                break;
            case 111:
                handleDocResult(data);
                break;
            case 1:
                handleEmployeeResult(data);
                break;

            case 199:
                handleNetdiskResult(data);
                break;
            default:
                break;
        }

    }

    private void handleVideoResult(Intent data) {
        // Only the first file is used. An empty path returns before any session, stat tick or
        // upload starts.
        FCLog.i("SerializableExtra :" + data.getSerializableExtra("fileinfo_key"));
        Serializable fileList = data.getSerializableExtra("fileinfo_key");
        if (fileList != null) {
            List<FileInfo> fileInfoList = (List<FileInfo>) fileList;
            if (fileInfoList != null && fileInfoList.size() > 0) {
                try {
                    String filePath = fileInfoList.get(0).Path;
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }

                    MaterialUploadManager.getInstance().setUploadTag(filePath);
                    MaterialSubmitManager.getInstance().setSize(fileInfoList.get(0).Size);
                    // Shows the last path segment. For "/sdcard/a/b.mp3", nIndex is 9 and the name
                    // is "b.mp3". A path ending in "/" or having no slash is shown whole.
                    int nIndex = filePath.lastIndexOf("/");
                    String strTips = "";
                    if (nIndex < filePath.length() - 1)
                        strTips = filePath.substring(nIndex + 1);
                    else
                        strTips = filePath.substring(0);
                    // The preview is the sync frame nearest time 0 of the picked file.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(filePath);
                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (isViewAttached()) {
                        view.initCoursewareNameView(strTips);
                        view.initVideoCaptureView(bitmap);
                    }

                } catch (Exception e) {
                    // A failure while reading the thumbnail is only printed, and the upload below
                    // still starts; the early return above is the only exit.
                    e.printStackTrace();
                }

                // 配置上传事件
                videoUploadSession = StatEvent.ueEventSession("FL_VideoMaterial_App_Upload");
                videoUploadSession.startTick();

                // 开启上传, 提交时使用视频token
                submitType = 0;
                startUpload(uploadCallBack, new AudioUploadContract.IUploadTaskStartCallBack() {
                    @Override
                    public void onStartSuccess() {
                        if (isViewAttached()) {
                            view.showUploadTaskStartSuccessView();
                        }
                        canSubmit = false;
                    }

                    @Override
                    public void onStartFailed(int taskStartErrorCode) {
                        // Codes come from startUpload in this class: 0 means another chunks upload
                        // is running, 1 means the path is not absolute, and 3 means the file is
                        // missing or is a directory.
                        switch (taskStartErrorCode) {
                            case 0:
                                if (isViewAttached()) {
                                    view.toastString("正在上传中...");
                                }
                                break;
                            case 1:
                                if (isViewAttached()) {
                                    String videoTip = "文件路径错误：" + MaterialUploadManager.getInstance().getUploadTag();
                                    view.setFileTipText(videoTip);
                                }
                                break;
                            case 3:
                                if (isViewAttached()) {
                                    String videoTip = "文件不存在："
                                            + MaterialUploadManager.getInstance().getUploadTag();
                                    view.setFileTipText(videoTip);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    private void handleDocResult(Intent data) {
        // Only type 1 is handled. The first file names the material and is stored for submit,
        // while the whole list goes to uploadFiles.
        int nDocType = data.getIntExtra("fileinfo_type", -1);
        if (nDocType == 1) {
            List<FileInfo> docAttachmentList = (List<FileInfo>) data.getSerializableExtra("fileinfo_key");
            if (docAttachmentList != null && docAttachmentList.size() > 0) {
                try {
                    FileInfo docFileInfo = docAttachmentList.get(0);
                    if (docFileInfo != null) {
                        MaterialSubmitManager.getInstance().setFileInfo(docFileInfo);
                        String filePath = docFileInfo.Path;
                        MaterialUploadManager.getInstance().setUploadTag(filePath);
                        String strTips = "";
                        int nIndex = filePath.lastIndexOf("/");
                        if (nIndex < filePath.length() - 1)
                            strTips = filePath.substring(nIndex + 1);
                        else
                            strTips = filePath.substring(0);

                        if (isViewAttached()) {
                            view.initCoursewareNameView(strTips);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                materialSelected = true;
                // submitType 2 makes onSubmit read the temp path back from preferences, which
                // businessCallback fills in once the service produces it.
                submitType = 2;
                docUploadSession = StatEvent.ueEventSession("FL_DocMaterial_App_Upload");
                docUploadSession.startTick();

                // Results arrive later through uploadStateCallback, uploadProgressCallback and
                // businessCallback rather than through a return value.
                MaterialUploadManager.getInstance().uploadFiles(view.getViewContext(), docAttachmentList, businessCallback);
            }
        }
    }

    private void handleNetdiskResult(Intent data) {

        // No upload happens on this path, so the session is opened and ended together to record
        // the pick.
        docUploadSession = StatEvent.ueEventSession("FL_DocMaterial_App_Upload");
        docUploadSession.startTick();
        docUploadSession.endTick();

        String fileJSON = data.getStringExtra("MSG_FILE_RESULT_KEY_STRING");
        // An attachment entity takes priority over a netdisk item. If both parse to null, the name
        // shown is empty but the pick still counts as submittable.
        AFeedAttachEntity attachItem = JSON.parseObject(fileJSON, AFeedAttachEntity.class);
        String netdiskFileJSON = data.getStringExtra("MSG_NETDISK_FILE_RESULT_KEY_STRING");
        FSNetDiskFileInfoItem netDiskFileInfoItem = JSON.parseObject(netdiskFileJSON, FSNetDiskFileInfoItem.class);
        String docName = "";
        if (attachItem != null) {
            MaterialSubmitManager.getInstance().setAttachEntity(attachItem);
            docName = attachItem.attachName;
        } else if (netDiskFileInfoItem != null) {
            MaterialSubmitManager.getInstance().setNetDiskFileItem(netDiskFileInfoItem);
            docName = netDiskFileInfoItem.getFileNameWithExt();
        }
        if (isViewAttached()) {
            view.initCoursewareNameView(docName);
        }
        attachSelected = true;
        materialSelected = true;
        submitType = 1;
        // The picked item is already stored on the server side, so submit is allowed at once
        // without waiting for any progress.
        canSubmit = true;
    }

    private void handleEmployeeResult(Intent data) {
        String adminsStr = data.getStringExtra("selected_administrator_string");
        // The selector returns administrators as a JSON array string, and the parsed list replaces
        // the model's users.
        model.setUsers(JSONArray.parseArray(adminsStr, User.class));
        if (isViewAttached()) {
            view.showEmployeeList(buildUserNames(model.getUsers()));
        }
    }

    /**
     * Examples: one user gives "A", two give "A、B", and four give "A、B等4个人". A null or empty list
     * returns null.
     */
    private String buildUserNames(List<User> users) {
        String result = null;
        if (users != null) {
            int userSize = users.size();
            if (userSize > 0) {
                if (userSize == 1) {
                    result = users.get(0).userName;
                } else if (userSize == 2) {
                    result = users.get(0).userName + "、" + users.get(1).userName;
                } else {
                    result = users.get(0).userName + "、" + users.get(1).userName + "等" + userSize + "个人";
                }
            }
        }
        return result;
    }

    @Override
    public void onDeleteVideo() {
        // With no token and no picked material there is nothing to lose, so the screen closes
        // without asking.
        if (tokenInfo == null && !materialSelected) {
            finishView();
        } else {
            if (isViewAttached()) {
                view.showWarningDialog("您确定要退出创建素材。退出后，所有信息将不被保存。", new OfflineCacheBaseContract.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        cancelUploadOnExit();
                        finishView();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }


        }
    }

    private void cancelUploadOnExit() {
        // The local upload is cancelled only when a chunks uploader exists. The server-side token
        // is deleted with a null callback, so the result is not awaited.
        if (MaterialUploadManager.getInstance().hasChunksUploader()) {
            cancelUpload();
        }

        if (tokenInfo != null) {
            TrainHelperWebApiUtil.deleteUploadVideo(tokenInfo.mToken, null);
        }
    }

    @Override
    public void onSubmit() {
        // The checks run in order: upload finished, administrators chosen, name valid. Only after
        // they pass is the button changed and the wait dialog shown.
        if (!canSubmit) {
            if (isViewAttached()) {
                view.toastString("请上传素材或者等待素材上传完成");
            }
            return;
        }
        List<User> adminsList = model.getUsers();
        if (adminsList == null || adminsList.size() == 0) {
            if (isViewAttached()) {
                view.toastString("请选择提交给哪位课程管理员");
            }
            return;
        }
        String[] reservedNames = {"\\", "/", ":", "*", "?", "\"", "“", "<", ">", "|"};
        List<Integer> userList = new ArrayList<>();
        for (User user : adminsList) {
            // Each userId must parse as an int; a non-numeric id makes Integer.parseInt throw
            // NumberFormatException out of onSubmit.
            userList.add(Integer.parseInt(user.userId));
        }
        String name = view.getCoursewareName();
        String invalidName = validateName(name, reservedNames);
        if (invalidName != null && isViewAttached()) {
            view.showWarningDialog(invalidName, null);
            return;
        }
        // The current button tag is taken before it is set to 3, so path 1 can pass the original
        // to submit and a failed submit can restore it.
        int buttonTag = savedButtonTag = view.getFileOperateButtonTag();

        view.setFileOperateButtonTag(3);
        view.showBaseCommonDialog(6);
        MaterialSubmitManager.getInstance().setName(name);

        // submitType decides the path: 0 submits with the video token, 1 submits the picked
        // material, 2 submits the saved local temp file. Any other value sends nothing and takes
        // the wait dialog down again.
        switch (submitType) {
            case 0:
                if (tokenInfo != null) {
                    MaterialSubmitManager.getInstance().submitWithToken(userList, tokenInfo, submitCallBack);
                } else {
                    // With no token, submit is blocked and only a failure tick is sent.
                    canSubmit = false;
                    StatEngine.tick("TA_app_material_submit", new Object[]{"0", "1"});
                    restoreSubmitButton();
                }
                break;
            case 1:
                if (!uploadDone) {
                    StatEngine.tick("TA_app_material_submit", new Object[]{"0", "0"});
                    StatEngine.tick("TA_app_android_addmaterial_submit", new Object[]{"0", "0"});
                    restoreSubmitButton();
                    return;
                }
                MaterialSubmitManager.getInstance().submit(userList, buttonTag, submitCallBack);
                break;
            case 2:
                // The temp path is read from preferences rather than the field, so the value
                // written by the upload callbacks is used.
                tempFilePath = sharedPreferences.getString("mTempFilePath", "");
                if (!uploadDone) {
                    StatEngine.tick("TA_app_android_addmaterial_submit", new Object[]{"0", "0"});
                    StatEngine.tick("TA_app_material_submit", new Object[]{"0", "0"});
                    restoreSubmitButton();
                    return;
                }
                MaterialSubmitManager.getInstance().submitLocalFile(tempFilePath, userList, submitCallBack);
                break;
            default:
                restoreSubmitButton();
                break;
        }
    }

    /**
     * Undoes the busy state that onSubmit set: it removes dialog 6 and puts back the tag saved
     * before it was forced to 3.
     */
    private void restoreSubmitButton() {
        if (isViewAttached()) {
            view.removeBaseCommonDialog(6);
            view.setFileOperateButtonTag(savedButtonTag);
        }
    }

    /**
     * Returns a message to show, or null when the name is acceptable. An empty name or one longer
     * than 40 characters is rejected, so 40 characters pass and 41 fail. The reserved list is
     * received but not consulted here.
     */
    private String validateName(String name, String[] reservedNames) {
        String invalidName = null;
        if (TextUtils.isEmpty(name)) {
            invalidName = "素材名不能为空";
        } else {
            if (name.length() > 40) {
                invalidName = "素材的名称长度需在40个字符以内!";
            }
        }
        return invalidName;
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onSelectEmployee() {

        if (isViewAttached()) {
            StatEngine.tick("TA_app_to_manager", new Object[0]);
            Intent extra = new Intent();
            if (model.getUsers() != null && model.getUsers().size() > 0) {
                extra.putExtra("selected_administrator", JSONArray.toJSONString(model.getUsers()));
            }

            extra.putExtra("key_open_user_id", OpenFunctionUtils.OpenUser.empty.userId);
            extra.putExtra("key_corp_id", OpenFunctionUtils.OpenUser.empty.token);
            HostInterfaceManager.getThGoPage().go2TrainHelperVisibleSelectActivity(view.getViewContext(), extra, 1);
        }
    }

    @Override
    public void onButtonClick(int index) {
        switch (index) {
            case 0:
                ActivityJumpUtil.pickAudio(view.getViewContext(), TrainHelperAudioUploadActivity.class.getName());
                break;
            case 1:
                confirmCancelUpload();
                break;
            case 2:
                confirmDeleteUploaded();
                break;

        }
    }

    @Override
    public void onAudioRecord() {
        if (isViewAttached()) {
            ActivityJumpUtil.startAudioRecord(view.getViewContext());
        }
    }

    private void confirmDeleteUploaded() {
        if (isViewAttached()) {
            view.showWarningDialog("确定删除已上传的素材吗？", new OfflineCacheBaseContract.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    // Submit state 3 resets locally with tag 0 and makes no server call. Otherwise
                    // a delete needs a token; with neither, confirming does nothing.
                    if (MaterialSubmitManager.getInstance().getSubmitState() == 3) {
                        updateAfterDelete(1000, 0);
                    } else if (tokenInfo != null && tokenInfo.mToken != null) {
                        // The tag is saved before it is forced to 3, so both delete outcomes can
                        // restore it.
                        savedButtonTag = view.getFileOperateButtonTag();
                        view.setFileOperateButtonTag(3);
                        view.showBaseCommonDialog(6);
                        MaterialUploadManager.getInstance().deleteVideo(tokenInfo, new MaterialUploadManager.IDeleteCallback() {
                            @Override
                            public void onSuccess() {
                                if (isViewAttached()) {
                                    view.removeBaseCommonDialog(6);
                                }
                                updateAfterDelete(1000, savedButtonTag);
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                if (isViewAttached()) {
                                    view.removeBaseCommonDialog(6);
                                    view.toastString(errMsg);
                                    view.setFileOperateButtonTag(savedButtonTag);
                                }

                            }
                        });
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void confirmCancelUpload() {
        // The stat argument is "0" when material was picked and "1" otherwise, for the dialog
        // shown, confirm and cancel alike.
        if (materialSelected) {
            StatEngine.tick("TA_app_add_material_cancel", new Object[]{"0"});
        } else {
            StatEngine.tick("TA_app_add_material_cancel", new Object[]{"1"});
        }
        if (isViewAttached()) {
            view.showWarningDialog("确定取消上传素材？", new OfflineCacheBaseContract.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    if (materialSelected) {
                        StatEngine.tick("TA_app_add_material_cancel_submit", new Object[]{"0"});
                    } else {
                        StatEngine.tick("TA_app_add_material_cancel_submit", new Object[]{"1"});
                    }
                    // The confirm only cancels; the screen stays open so another file can be
                    // picked.
                    cancelUpload();
                }

                @Override
                public void onCancel() {
                    if (materialSelected) {
                        StatEngine.tick("TA_app_add_material_cancel_cancel", new Object[]{"0"});
                    } else {
                        StatEngine.tick("TA_app_add_material_cancel_cancel", new Object[]{"1"});
                    }
                }
            });
        }
    }

    /**
     * A baseline of 0, meaning it has not been read yet, finishes at once. Example: baseline 1920
     * px, current 1100 px, and 200 dp at density 3 is 600 px; 820 > 600, so the input is hidden
     * and finishing waits 300 ms.
     */
    private void finishView() {
        if (isViewAttached()) {
            int delta = view.getRootLayoutHeight();
            // hide the soft keyboard first when it still takes up the layout
            if (viewState.rootLayoutHeight > 0 && viewState.rootLayoutHeight - delta > FSScreen.dp2px(view.getViewContext(), 200)) {
                view.hideInput();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            view.selfFinish();
                        }
                    }
                }, 300);
            } else {
                view.selfFinish();
            }
        }
    }


    /**
     * Steps by powers of 1024 and keeps at most two decimals. For example, 500 gives "500B", 1536
     * gives "1.5KB" and 5,000,000 gives "4.77MB". Negative values fall into the bytes branch.
     */
    private String formatDataSize(long dataSize) {
        FCLog.i("formatDataSize size:" + dataSize);
        DecimalFormat df = new DecimalFormat("0.##");
        String size;
        if (dataSize < 1024L) {
            size = dataSize + "B";
        } else if (dataSize < 1048576L) {
            double kSize = dataSize / 1024.0;
            size = df.format(kSize) + "KB";
        } else if (dataSize < 1073741824L) {
            double mSize = dataSize / 1024.0 / 1024.0;
            size = df.format(mSize) + "MB";
        } else {
            double tSize = dataSize / 1024.0 / 1024.0 / 1024.0;
            size = df.format(tSize) + "GB";
        }

        return size;
    }

    private void startUpload(
            final FileUploadCallBack callBack,
            final AudioUploadContract.IUploadTaskStartCallBack startCallBack) {
        // The path is read on the calling thread; every check after it runs on the pool thread. An
        // empty path starts nothing and calls neither callback.
        final String path = MaterialUploadManager.getInstance().getUploadTag();
        if (!TextUtils.isEmpty(path)) {
            FileUploadThreadPool.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The busy check comes first, so a second pick during an upload reports code 0
                    // without touching the running uploader.
                    if (!MaterialUploadManager.getInstance().isChunksUploaderIdle()) {
                        FCLog.e("FileChunksUploader is already uploading!");
                        if (startCallBack != null) {
                            startCallBack.onStartFailed(0);
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
                        if (startCallBack != null) {
                            startCallBack.onStartFailed(1);
                        }
                        return;
                    }
                    // A chunks uploader is created and stored only when none exists yet; the
                    // finally block below clears it again.
                    if (!MaterialUploadManager.getInstance().hasChunksUploader()) {
                        FileChunksUploader fileUploader = new FileChunksUploader(2097152L, "/video/startupload", "/video/uploadchunk", "/video/completeupload",
                                null);
                        MaterialUploadManager.getInstance().setChunksUploader(fileUploader);
                    }

                    File file = new File(path);
                    if (file.exists() && !file.isDirectory()) {

                        UploadFileInfo uploadFile = new UploadFileInfo();
                        uploadFile.name = "file";
                        uploadFile.fileSize = file.length();
                        uploadFile.filePath = path;

                        int nIndex = uploadFile.filePath.lastIndexOf("/");
                        // Names the upload after the URL-encoded last path segment; the path has
                        // already been checked to start with "/".
                        uploadFile.fileName = URLUtil.urlEncode(path.substring(nIndex < uploadFile.filePath.length() - 1 ? nIndex + 1 : 0));
                        // The view is copied to a local so the null check and the context lookup
                        // see the same reference. If the screen is gone, the uploader is dropped
                        // and no callback fires.
                        AudioUploadContract.IAudioUploadView uploadView = view;
                        Context viewContext = uploadView != null ? uploadView.getViewContext() : null;
                        if (viewContext == null) {
                            MaterialUploadManager.getInstance().setChunksUploader(null);
                            return;
                        }
                        PowerManager pm = (PowerManager) viewContext.getSystemService(Context.POWER_SERVICE);
                        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "UploadFileWakeLock");
                        // The wake lock covers the token fetch and postFile. The finally block
                        // releases it and clears the uploader even if either call throws.
                        wakeLock.acquire();
                        try {
                            if (isViewAttached()) {
                                if (startCallBack != null) {
                                    startCallBack.onStartSuccess();
                                }
                                // The token is stored on the presenter so that submit, delete and
                                // exit can use it. A null token is reported as an upload failure
                                // through the same callback.
                                tokenInfo = MaterialUploadManager.getInstance().fetchTokenInfo();
                                if (tokenInfo != null) {
                                    MaterialUploadManager.getInstance().postFile(tokenInfo, uploadFile, WebApiUtils.requestUrl + "/video/token/get", callBack);
                                } else if (callBack != null) {
                                    callBack.onFail("can not get token info");
                                }
                            }
                        } finally {
                            MaterialUploadManager.getInstance().setChunksUploader(null);
                            wakeLock.release();
                        }
                    } else {
                        FCLog.e("file doesn't exist!");
                        if (startCallBack != null) {
                            startCallBack.onStartFailed(3);
                        }
                    }

                }
            });
        }
    }

    private void cancelUpload() {
        // The server-side cancel and the session end happen only when a chunks upload was actually
        // cancelled. The resets after that always run.
        if (MaterialUploadManager.getInstance().cancelChunksUpload()) {
            MaterialUploadManager.getInstance().cancelUploadVideo(tokenInfo);
            if (videoUploadSession != null) {
                videoUploadSession.endTick();
                videoUploadSession = null;
            }
        }
        submitType = -1;
        tempFilePath = null;
        sharedPreferences.edit().putString("mTempFilePath", "").commit();
        if (progressing) {
            progressing = false;
        }
        if (isViewAttached()) {
            view.showUploadCancelView();
        }
    }

    /**
     * Plays a five-step progress bar: ticks 0 to 4 show n/5 one second apart, starting at once,
     * and the sixth run (about 5 s in) cancels the timer, resets the counter and calls
     * onUploadSuccess. uploadDone stays false until then.
     */
    private void startProgressTimer() {
        if (isViewAttached()) {
            view.showUploadStartView();
        }
        uploadDone = false;
        progressTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts, so progressTick and the view are touched on the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressTick < 5L) {
                            if (isViewAttached()) {
                                view.showUploadProgressView(progressTick, 5L, null, true);
                            }
                            progressTick += 1;
                        } else {
                            if (progressTimer != null) {
                                progressTimer.cancel();
                                progressTick = 0;
                                onUploadSuccess();
                            }
                        }
                    }
                });
            }
        };
        progressTimer.schedule(timerTask, 0, 1000L);
    }

    private void onUploadSuccess() {
        // This is the single point that marks an upload finished. It sets canSubmit true, which
        // onSubmit requires.
        uploadDone = true;
        progressing = false;
        canSubmit = true;
        if (isViewAttached()) {
            view.showUploadSuccessView();
        }
    }


    /**
     * Only states 4, 2 and 1 are handled; other states and a null info are ignored.
     */
    FileUploadStateCallback uploadStateCallback = new FileUploadStateCallback() {
        @Override
        public void onStateChanged(FileUploadTaskInfo info, int state) {
            if (info != null) {
                if (state == 4) {
                    FCLog.d("AudioUploadPresenterImpl", "UPLOADED-mTempFilePath----" + tempFilePath);
                    if (!TextUtils.isEmpty(tempFilePath)) {
                        // Writes the temp path again so it is in preferences before submit reads
                        // it.
                        sharedPreferences.edit().putString("mTempFilePath", tempFilePath).commit();
                    }
                    uploadEndTime = System.currentTimeMillis();
                    StatEngine.tick("TA_app_android_addmaterial_submit", new Object[]{"1", "1"});
                    StatEngine.tick("TA_app_upload_time", new Object[]{"1", (uploadEndTime - uploadStartTime)});
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If no progress callback was seen, the five-second progress bar is
                            // played before success; otherwise success is shown at once.
                            if (!progressing) {
                                startProgressTimer();
                            } else {
                                onUploadSuccess();
                            }
                        }
                    });
                    if (docUploadSession != null) {
                        docUploadSession.endTick();
                        docUploadSession = null;
                    }
                } else {
                    if (state == 2) {
                        FCLog.d("AudioUploadPresenterImpl", "FAILED-mTempFilePath----" + tempFilePath);
                        uploadFailTime = System.currentTimeMillis();
                        StatEngine.tick("TA_app_android_addvideo_submit", new Object[]{"0", "1"});
                        StatEngine.tick("TA_app_upload_time", new Object[]{"1", (uploadFailTime - uploadStartTime)});
                        if (docUploadSession != null) {
                            docUploadSession.errorTick(ErrorType.newInstance(ErrTypeEnum.Biz_Error, "上传失败", "上传失败"));
                            docUploadSession = null;
                        }
                        if (isViewAttached()) {
                            view.showUploadFailedView("");
                        }
                    } else {
                        if (state == 1) {

                            FCLog.d("AudioUploadPresenterImpl", "UPLOADING-mTempFilePath----" + tempFilePath);
                            uploadStartTime = System.currentTimeMillis();
                            lastProgressTime = System.currentTimeMillis();
                            lastProgressBytes = 0;
                            // canSubmit goes false when a new upload starts, so a previous success
                            // cannot be submitted while this one runs.
                            canSubmit = false;
                            if (isViewAttached()) {
                                view.showUploadTaskStartSuccessView();
                                view.showUploadStartView();
                            }
                        }
                    }
                }
            }
        }
    };


    FileUploadProgressCallback uploadProgressCallback = new FileUploadProgressCallback() {
        @Override
        public void onProgressChanged(int id, int dwProgressK, int dwProgressTotalK) {
            long current = dwProgressK * 1024;
            long total = dwProgressTotalK * 1024;
            // Marks that real progress arrived, so state 4 skips the progress timer.
            progressing = true;
            FCLog.d("AudioUploadPresenterImpl", "file upload--onProgressChanged--cur: " + current + "---total:" + total);
            // The temp path is written to preferences on every progress update, not only when the
            // speed is shown.
            if (!TextUtils.isEmpty(tempFilePath)) {
                sharedPreferences.edit().putString("mTempFilePath", tempFilePath).commit();
            }
            FCLog.d("AudioUploadPresenterImpl", "onProgressChanged-mTempFilePath----" + tempFilePath);
            long curTime = System.currentTimeMillis();
            if (curTime - lastProgressTime > 500L) {
                // Same 500 ms throttle and bytes-per-second formula as uploadCallBack.onProgress,
                // but with the presenter-level baseline that state 1 resets.
                long deltaValue = (current - lastProgressBytes) * 1000 / (curTime - lastProgressTime);
                String speed = formatDataSize(deltaValue) + "/s";
                lastProgressTime = curTime;
                lastProgressBytes = current;
                if (isViewAttached()) {
                    view.showUploadProgressView(current, total, speed);
                }
            }
        }
    };

    IFileUploaderBusinessCallback businessCallback = new IFileUploaderBusinessCallback() {
        @Override
        public void onTempFileUploader(FileUploadTaskInfo fileUploadTaskInfo, String tempFilePath, int errorCode) {

            // An empty temp path keeps the previous one. The task is marked successful by its id
            // whatever errorCode says.
            if (!TextUtils.isEmpty(tempFilePath)) {
                AudioUploadPresenterImpl.this.tempFilePath = tempFilePath;
                FCLog.d("AudioUploadPresenterImpl", "onTempFileUploader-mTempFilePath----" + AudioUploadPresenterImpl.this.tempFilePath);
                sharedPreferences.edit().putString("mTempFilePath", AudioUploadPresenterImpl.this.tempFilePath).commit();
            }
            MaterialUploadManager.getInstance().setTaskResult(fileUploadTaskInfo.id, true);
        }
    };


    /**
     * Code 1000 also drops canSubmit and the token; any other code keeps them. submitType, the
     * temp path in memory and preferences, and progressing are always reset before the view gets
     * the code and the tag.
     */
    public void updateAfterDelete(int resultCode, int buttontag) {
        if (resultCode == 1000) {
            canSubmit = false;
            tokenInfo = null;
        }
        submitType = -1;
        tempFilePath = null;
        sharedPreferences.edit().putString("mTempFilePath", "").commit();
        progressing = false;
        if (isViewAttached()) {
            view.updateDelVideoView(resultCode, buttontag);
        }
    }

}
