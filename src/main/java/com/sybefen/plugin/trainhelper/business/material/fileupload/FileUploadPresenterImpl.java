/*
 * Drives a screen where the user picks a training material file, uploads it where needed, chooses
 * course administrators and submits the material. After attachView, the presenter binds the file
 * service, whose connection registers the state and progress callbacks, and parses the launching
 * intent. onActivityResult sends each picker result to a handler. A video is uploaded through
 * startUpload on a pool thread and reported through uploadCallback; a type-1 document goes through
 * MaterialUploadManager.uploadFiles and reports through stateCallback and progressCallback; a
 * netdisk pick needs no upload. The flags canSubmit, submitReady, progressStarted, pickType and
 * tokenInfo, plus a temp path kept in SharedPreferences, decide what onUploadClick submits through
 * MaterialSubmitManager.
 */
package com.sybefen.plugin.trainhelper.business.material.fileupload;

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

/**
 * Presenter half of the file upload contract; it owns the model and calls the view only while
 * isViewAttached() holds.
 */
public class FileUploadPresenterImpl implements FileUploadContract.IFileUploadPresenter{
    /**
     * Null before attachView and after destroy, so nearly every view call is guarded by
     * isViewAttached().
     */
    private FileUploadContract.IFileUploadView view;
    private FileUploadContract.IFileUploadModel model;
    /**
     * Holds the root layout height captured shortly after attach; finishView compares against it
     * to tell whether the soft keyboard is open.
     */
    FileUploadContract.ViewState viewState = new FileUploadContract.ViewState();
    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the presenter;
     * the timer and the upload state callback post their view work through it.
     */
    Handler handler = new Handler();

    /**
     * Set on the upload pool thread by startUpload. Non-null means a video upload obtained a
     * token. It is required for a video submit and for deleting an uploaded video, and it triggers
     * the exit warning. Cleared on rebind, on submit success and on a delete with code 1000.
     */
    private TokenInfo tokenInfo;
    /**
     * Upload start, end and failure times in milliseconds, used only for the elapsed-time stat
     * ticks in stateCallback.
     */
    private long startTime = 0;
    private long uploadEndTime = 0;
    private long failTime = 0;
    /**
     * Which submit path onUploadClick takes: 0 video, 1 document, 2 the temp-file submit, and -1
     * for nothing picked. It is reset to -1 by resetUploadState, updateAfterDelete and a
     * successful submit.
     */
    private int pickType = -1;
    private boolean canSubmit = false; //是否可以提交资料了. 点击完成按钮的时候检查是否可以提交
    /**
     * False only while the five-second timer from startProgressTimer runs; the document and
     * temp-file submits refuse to start until onUploadSuccess sets it back.
     */
    private boolean submitReady = true; //提交按钮是否可以点击了
    private boolean hasSelectedFile = false; //是否选择过素材

    /**
     * 控制进度用的timer
     */
    private Timer timer;
    private long timerTicks; //进度条从0到5, 代表五秒钟的提交进度

    /**
     * Stat sessions timed from the pick until the upload ends; each is set to null after endTick
     * or errorTick, so one session is closed only once.
     */
    private UeEventSession videoSession;
    private UeEventSession docSession;
    /**
     * Assigned only in bindFileService when the view is attached; the temp-path reads and writes
     * elsewhere dereference it without a check.
     */
    private SharedPreferences prefs;

    /**
     * Must be the first call, because initPresenter and bindFileService read the view.
     */
    @Override
    public void attachView(FileUploadContract.IFileUploadView view) {
        this.view = view;
        initPresenter();
    }

    /**
     * Resources are released before the view is cleared, since unbinding the service needs the
     * view's context.
     */
    @Override
    public void destroy() {
        releaseResources();
        view = null;
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    /**
     * An existing model is reused and reattached. The service binding also parses the intent, so
     * it must run after the model exists.
     */
    private void initPresenter(){
        if(model ==null){
            model = new FileUploadModelImpl();
        }
        model.attachPresenter(this);
        bindFileService();

        // The 500 ms delay lets the first layout pass finish, so the measured height is the height
        // with no keyboard shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 记录初始的根布局高度
                if(isViewAttached()){
                    viewState.rootLayoutHeight = view.getRootLayoutHeight();
                }
            }
        }, 500);
    }

    /**
     * Cancels any running upload and clears the temp path first, then detaches stateCallback from
     * the shared upload manager, so a later screen does not receive this presenter's events.
     */
    private void releaseResources(){
        resetUploadState();
        MaterialUploadManager.getInstance().releaseUploader(stateCallback);
        if(isViewAttached()){
            view.getViewContext().unbindService(serviceConnection);
        }
    }

    /**
     * Clears any earlier token, binds the file service with an explicit component, opens the
     * "Trainhelper_fileupload" preferences, and lets the model read the launching intent.
     */
    private void bindFileService(){
        tokenInfo = null;
        Intent intent = new Intent("com.mibetra.fs.pluginapi.fileserver_SERVICE");
        intent.setComponent(IFileServer.g_FileServiceComponentName);
        if(isViewAttached()){
            view.getViewContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            prefs = view.getViewContext().getSharedPreferences("Trainhelper_fileupload", Context.MODE_PRIVATE);
        }
        model.parseIntent(view.getIntent());
        // Upload type 3 shows the document upload block and hides the file operate button, so the
        // type chooser cannot be opened from it.
        if(model.getUploadType() == 3){
            view.setViewVisibility(R.id.ll_upload_doc, View.VISIBLE);
            view.setViewVisibility(R.id.file_operate_btn, View.GONE);
        }
    }

    /**
     * Checks both the view and its context, because a view may outlive its context.
     */
    private boolean isViewAttached(){
        return view != null && view.getViewContext() != null;
    }

    /**
     * Results without data are dropped. Each request code goes to one handler, code 1 matching
     * onSelectEmployee, and unknown codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null) {
            switch (requestCode) {
                case 1://通讯录返回
                    handleEmployeeResult(data);
                    break;

                case 199://网盘返回
                    handleNetdiskResult(data);
                    break;

                case 111://文件选择
                    handleDocResult(data);
                    break;

                case 0://视频选择
                    handleVideoResult(data);
                    break;
            }
        }
    }

    /**
     * Uses only the first picked video. An empty path returns before anything is recorded. Any
     * other exception in the naming or thumbnail step is only printed, and the upload still
     * starts.
     */
    private void handleVideoResult(Intent data){
        FCLog.i("SerializableExtra :" + data.getSerializableExtra("fileinfo_key"));
        Serializable ss = data.getSerializableExtra("fileinfo_key");
        if (ss != null) {
            List<FileInfo> fileInfos = (List<FileInfo>) ss;
            if (fileInfos != null && fileInfos.size() > 0) {
                try {
                    String path = fileInfos.get(0).Path;
                    if(TextUtils.isEmpty(path)) return;
                    MaterialUploadManager.getInstance().setUploadTag(path);
                    MaterialSubmitManager.getInstance().setSize(fileInfos.get(0).Size);

                    // File name is the text after the last slash: "/sdcard/DCIM/a.mp4" gives 12,
                    // 12 < 17, so index 13 and "a.mp4". A path ending in "/" or with no slash
                    // falls back to index 0, the whole path.
                    int i = path.lastIndexOf("/");
                    if (i < path.length() - 1) {
                        i = i + 1;
                    } else {
                        i = 0;
                    }
                    String finalName = path.substring(i);
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Takes the sync frame closest to time 0 as the thumbnail; the retriever needs
                    // a readable local path here.
                    Bitmap bitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (isViewAttached()) {
                        view.initCoursewareNameView(finalName);
                        view.initVideoCaptureView(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The session is ended in uploadCallback only while the model's upload type is 0,
                // or in resetUploadState when a chunk upload is cancelled.
                videoSession = StatEvent.ueEventSession(new String[]{"FL_VideoMaterial_App_Upload"});
                videoSession.startTick();
                // Both start callbacks are invoked from the pool thread inside startUpload. Codes:
                // 0 the uploader is busy, 1 the path is empty or not absolute, 3 the file is
                // missing or is a directory.
                startUpload(uploadCallback, new FileUploadContract.IUploadTaskStartCallBack() {
                    @Override
                    public void onTaskStarted() {
                        if(isViewAttached()){
                            view.showUploadTaskStartSuccessView();
                        }
                        // Stays false until onUploadSuccess, so the finish button refuses to
                        // submit a half-uploaded video.
                        canSubmit = false;
                    }

                    @Override
                    public void onTaskStartFailed(int resultCode) {
                        switch (resultCode){
                            case 0:
                                if(isViewAttached()){
                                    view.toastString("正在上传中...");
                                }
                                break;
                            case 1:
                                if(isViewAttached()){
                                    view.setFileTipText("文件路径错误：" + MaterialUploadManager.getInstance().getUploadTag());
                                }
                                break;
                            case 3:
                                if(isViewAttached()){
                                    view.setFileTipText("文件不存在：" + MaterialUploadManager.getInstance().getUploadTag());
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Only results with fileinfo_type 1 are handled. The first file becomes the submit target and
     * names the material, and the whole list is passed to the upload manager.
     */
    private void handleDocResult(Intent data){
        int uploadFileType = data.getIntExtra("fileinfo_type", -1);
        if(uploadFileType == 1){
            List<FileInfo> fileInfos = (List<FileInfo>) data.getSerializableExtra("fileinfo_key");
            if (fileInfos != null && fileInfos.size() > 0) {
                try {
                    FileInfo fileInfo = fileInfos.get(0);
                    if (fileInfo != null) {
                        MaterialSubmitManager.getInstance().setFileInfo(fileInfo);
                        String path = fileInfo.Path;
                        MaterialUploadManager.getInstance().setUploadTag(path);
                        int i = path.lastIndexOf("/");
                        if (i < path.length() - 1) {
                            i = i + 1;
                        } else {
                            i = 0;
                        }
                        String finalName = path.substring(i);
                        if (isViewAttached()) {
                            view.initCoursewareNameView(finalName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hasSelectedFile = true;
                docSession = StatEvent.ueEventSession(new String[]{"FL_DocMaterial_App_Upload"});
                docSession.startTick();
                // Progress and completion for this upload arrive through stateCallback and
                // progressCallback, which are registered when the service connects, and the temp
                // path arrives through businessCallback.
                MaterialUploadManager.getInstance().uploadFiles(view.getViewContext(), fileInfos, businessCallback);
            }
        }
    }

    /**
     * The session is started and ended at once, so the stat records only that a netdisk pick
     * happened.
     */
    private void handleNetdiskResult(Intent data){
        docSession = StatEvent.ueEventSession(new String[]{"FL_DocMaterial_App_Upload"});
        docSession.startTick();
        docSession.endTick();

        String attechData = data.getStringExtra("MSG_FILE_RESULT_KEY_STRING");
        AFeedAttachEntity entity = JSON.parseObject(attechData, AFeedAttachEntity.class);

        String netDiskData = data.getStringExtra("MSG_NETDISK_FILE_RESULT_KEY_STRING");
        FSNetDiskFileInfoItem item = JSON.parseObject(netDiskData, FSNetDiskFileInfoItem.class);

        // The attachment entity wins over the netdisk item when both parse; if neither does, the
        // name view gets an empty string.
        String file = "";
        if(entity != null){
            MaterialSubmitManager.getInstance().setAttachEntity(entity);
            file = entity.attachName;
        }else if(item != null){
            MaterialSubmitManager.getInstance().setNetDiskFileItem(item);
            file = item.getFileNameWithExt();
        }
        if(isViewAttached()){
            view.initCoursewareNameView(file);
        }
        attachSelected = true;
        hasSelectedFile = true;
        // Nothing is uploaded for this pick, so it can be submitted at once (also after a delete).
        canSubmit = true;
    }

    /**
     * Replaces any earlier selection with the parsed list and shows a summary of the names.
     */
    private void handleEmployeeResult(Intent data){
        String administratorsStr = data.getStringExtra("selected_administrator_string");
        model.setUsers(JSONArray.parseArray(administratorsStr,User.class));
        if(isViewAttached()){
            view.showEmployeeList(joinEmployeeNames(model.getUsers()));
        }
    }

    /**
     * Returns null for a null or empty list. [A] gives "A", [A,B] gives "A、B", and [A,B,C,D] gives
     * "A、B等4个人".
     */
    private String joinEmployeeNames(List<User> users){
        String result = null;
        if(users != null){
            int size = users.size();
            if (size <= 0) {
                result = null;
            } else if (size == 1) {
                result = users.get(0).userName;
            } else if (size == 2) {
                result = users.get(0).userName + "、" + users.get(1).userName;
            } else {
                result = users.get(0).userName + "、" + users.get(1).userName + "等" + size + "个人";
            }
        }
        return result;
    }

    /**
     * Warns only when there is something to lose: a token from a video upload or any picked file.
     * Cancelling the dialog keeps the screen open.
     */
    @Override
    public void onBackPressed(){
        if(tokenInfo != null || hasSelectedFile){
            if(isViewAttached()){
                view.showWarningDialog("您确定要退出创建素材。退出后，所有信息将不被保存。",
                        new OfflineCacheBaseContract.OnDialogButtonClickListener() {
                            @Override
                            public void onConfirm() {
                                cancelPendingUpload();
                                finishView();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        }else{
            finishView();
        }
    }

    /**
     * The upload state is reset only if a chunk uploader exists. A held token also asks the server
     * to delete that video, passing a null callback, so the result is not observed.
     */
    private void cancelPendingUpload(){
        if(MaterialUploadManager.getInstance().hasChunksUploader()){
            resetUploadState();
        }
        if(tokenInfo != null){
            TrainHelperWebApiUtil.deleteUploadVideo(tokenInfo.mToken, null);
        }
    }

    /**
     * The checkbox shows or hides the administrator list and its divider.
     */
    @Override
    public void onAuthCheckChanged(boolean checked){
        if(isViewAttached()){
            view.setViewVisibility(R.id.auth_check_bottom_line, checked ? View.VISIBLE : View.INVISIBLE);
            view.setViewVisibility(R.id.auth_employee_list_container, checked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onUploadClick() {
        // canSubmit is false before a pick, while an upload is in progress or after a video was
        // deleted. It becomes true on a pick that needs no upload and on upload success.
        if(!canSubmit){
            if(isViewAttached()){
                view.toastString("请上传素材或者等待素材上传完成");
            }
        }else{
            // Checks run in order: an upload is finished or needs none, at least one administrator
            // is chosen, then the name is valid. Each failure only shows a message.
            List<User> selectedUsers = model.getUsers();
            if(selectedUsers == null || selectedUsers.size() == 0){
                if(isViewAttached()){
                    view.toastString("请选择提交给哪位课程管理员");
                }
            }else{

                // Each userId must be a decimal integer string, or parseInt throws here before any
                // dialog is shown.
                List<Integer> ids = new ArrayList<>();
                for(User user : selectedUsers){
                    ids.add(Integer.parseInt(user.userId));
                }

                String name = view.getCoursewareName();
                // validateName reports only an empty name or one longer than 40 characters; a
                // non-null message is shown in a dialog and nothing is submitted.
                String nameTip = validateName(name, new String[]{"\\", "/", ":", "*", "?", "\"", "“", "<", ">", "|"});
                if(nameTip!=null && isViewAttached()){
                    view.showWarningDialog(nameTip, null);
                }else{
                    int fileOperateState = deleteButtonTag = view.getFileOperateButtonTag();
                    // The previous button tag is kept for the document submit and for a failed
                    // submit to restore. The button is set to 3 and the submit dialog (6) is
                    // shown before dispatching.
                    view.setFileOperateButtonTag(3);
                    view.showBaseCommonDialog(6);
                    MaterialSubmitManager.getInstance().setName(name);
                    // Each branch either hands submitCallback to MaterialSubmitManager, which
                    // later closes dialog 6, or calls restoreSubmitButton itself so the dialog and
                    // button tag never stay stuck.
                    switch (pickType){
                        case 0: //视频
                            // A video without a token counts as a failed submit, and canSubmit is
                            // cleared so the user must upload again.
                            if(tokenInfo == null){
                                canSubmit = false;
                                StatEngine.tick("TA_app_material_submit", new Object[]{"0","1"});
                                restoreSubmitButton();
                            }else{//视频
                                MaterialSubmitManager.getInstance().submitWithToken(ids,tokenInfo,submitCallback);
                            }

                            break;

                        case 1: //文档
                            // While the five-second timer runs, submitReady is false and the click
                            // is only counted as a failed submit.
                            if(submitReady){
                                MaterialSubmitManager.getInstance().submit(ids,fileOperateState,submitCallback);
                            }else{
                                StatEngine.tick("TA_app_material_submit", new Object[]{"0","0"});
                                StatEngine.tick("TA_app_android_addmaterial_submit", new Object[]{"0","0"});
                                restoreSubmitButton();
                            }
                            break;

                        case 2: //本地自选文件
                            // Reads the temp path that businessCallback or the upload callbacks
                            // stored; "" when none was saved.
                            tempFilePath = prefs.getString("mTempFilePath", "");
                            if(submitReady){
                                MaterialSubmitManager.getInstance().submitLocalFile(tempFilePath,ids,submitCallback);
                            }else{
                                StatEngine.tick("TA_app_android_addmaterial_submit", new Object[]{"0","0"});
                                StatEngine.tick("TA_app_material_submit", new Object[]{"0","0"});
                                restoreSubmitButton();
                            }
                            break;

                        // Covers -1 (nothing picked or state reset) and any other value, such as 3
                        // from a fixed upload type.
                        default:
                            restoreSubmitButton();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Undoes the submit preparation: closes dialog 6 and puts back the button tag saved in
     * deleteButtonTag.
     */
    private void restoreSubmitButton(){
        if(isViewAttached()){
            view.removeBaseCommonDialog(6);
            view.setFileOperateButtonTag(deleteButtonTag);
        }
    }

    /**
     * "" gives the empty-name message, a 41-character name gives the length message, and a
     * 40-character name gives null. Length counts UTF-16 chars.
     */
    private String validateName(String name, String[] illegal){
        String toast = null;
        if(TextUtils.isEmpty(name)){
            toast = "素材名不能为空";
        }else{
            if(name.length() > 40){
                toast = "素材的名称长度需在40个字符以内!";
            }
        }
        return toast;
    }
    /**
     * Request code 1 brings the result back to handleEmployeeResult. Earlier choices are passed as
     * JSON so the picker opens with them selected.
     */
    @Override
    public void onSelectEmployee(){
        if(isViewAttached()){
            StatEngine.tick("TA_app_to_manager", new Object[0]);
            Intent intent = new Intent();
            if(model.getUsers() != null && model.getUsers().size() > 0){//默认选中上次选中的人
                intent.putExtra("selected_administrator", JSONArray.toJSONString(model.getUsers()));
            }
            intent.putExtra("key_open_user_id", OpenFunctionUtils.OpenUser.empty.userId);
            intent.putExtra("key_corp_id", OpenFunctionUtils.OpenUser.empty.token);
            HostInterfaceManager.getThGoPage().go2TrainHelperVisibleSelectActivity(view.getViewContext(), intent, 1);
        }
    }

    /**
     * Tag 0 opens the type chooser, 1 cancels an upload, 2 deletes an uploaded file. Tag 3, set
     * while a submit or delete dialog is shown, and any other tag do nothing.
     */
    @Override
    public void onFileOperateClick(int buttonTag){
        switch (buttonTag){
            case 0:
                showFileTypeDialog();
                break;

            case 1:
                confirmCancelUpload();
                break;

            case 2:
                confirmDeleteFile();
                break;
        }
    }

    /**
     * On confirm, submit state 3 clears the selection locally with tag 0. Otherwise a token is
     * required: the server delete runs behind dialog 6, and the saved tag is passed on or
     * restored. Without a token, confirming does nothing.
     */
    private void confirmDeleteFile(){
        if(isViewAttached()){
            view.showWarningDialog("确定删除已上传的素材吗？",
                    new OfflineCacheBaseContract.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            if(MaterialSubmitManager.getInstance().getSubmitState() == 3){
                                updateAfterDelete(1000, 0);
                            }else{
                                if(tokenInfo != null && tokenInfo.mToken != null){
                                    deleteButtonTag = view.getFileOperateButtonTag();
                                    view.setFileOperateButtonTag(3);
                                    view.showBaseCommonDialog(6);
                                    MaterialUploadManager.getInstance().deleteVideo(tokenInfo, new MaterialUploadManager.IDeleteCallback() {
                                        @Override
                                        public void onSuccess() {
                                            if(isViewAttached()){
                                                view.removeBaseCommonDialog(6);
                                            }
                                            // Code 1000 also clears canSubmit and the token, so a
                                            // submit after the delete is refused until a new file
                                            // is ready.
                                            updateAfterDelete(1000, deleteButtonTag);
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            if(isViewAttached()) {
                                                view.removeBaseCommonDialog(6);
                                                view.toastString(error);
                                                view.setFileOperateButtonTag(deleteButtonTag);
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onCancel() {}
                    });
        }
    }

    /**
     * The stat argument is "0" when a file was picked and "1" when none was, for the click, the
     * confirm and the cancel alike.
     */
    private void confirmCancelUpload(){
        if(hasSelectedFile){
            StatEngine.tick("TA_app_add_material_cancel", new Object[]{"0"});
        }else{
            StatEngine.tick("TA_app_add_material_cancel", new Object[]{"1"});
        }
        if(isViewAttached()) {
            // Confirming calls resetUploadState, which stops a running chunk upload and clears the
            // stored temp path.
            view.showWarningDialog("确定取消上传素材？",
                    new OfflineCacheBaseContract.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {

                            if(hasSelectedFile){
                                StatEngine.tick("TA_app_add_material_cancel_submit", new Object[]{"0"});
                            }else{
                                StatEngine.tick("TA_app_add_material_cancel_submit", new Object[]{"1"});
                            }

                            resetUploadState();
                        }

                        @Override
                        public void onCancel() {
                            if(hasSelectedFile){
                                StatEngine.tick("TA_app_add_material_cancel_cancel", new Object[]{"0"});
                            }else{
                                StatEngine.tick("TA_app_add_material_cancel_cancel", new Object[]{"1"});
                            }

                        }
                    });
        }
    }

    /**
     * pickType is set before the picker opens, so the later submit takes the temp-file branch.
     */
    @Override
    public void onPickLocalDocument(){
        pickType = 2;
        ActivityJumpUtil.pickFileFromNetDisk(view.getViewContext());
    }

    /**
     * pickType 1 routes the later submit to MaterialSubmitManager.submit.
     */
    @Override
    public void onPickNetDiskFile(){
        pickType = 1;
        ActivityJumpUtil.goToMsgFileResult(view.getViewContext());
    }

    /**
     * Closes the screen, first hiding the keyboard when it is open so the finish does not happen
     * under it.
     */
    private void finishView(){
        if(isViewAttached()){
            int changedState = view.getRootLayoutHeight();
            // For example, a recorded height of 2000 px, a current height of 1200 px and a
            // threshold of 600 px (200 dp at density 3) give 800 > 600, so the keyboard is hidden
            // and the finish waits 300 ms. An unrecorded height (0) finishes at once.
            if(viewState.rootLayoutHeight > 0 && (viewState.rootLayoutHeight - changedState ) > FSScreen.dp2px(view.getViewContext(), 200.0F)){//当前可见区域减小, 软键盘铺开
                view.hideInput();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isViewAttached()){
                            view.selfFinish();
                        }
                    }
                }, 300);
            }else{
                view.selfFinish();
            }
        }
    }


    /**
     * 本地文件路径
     */
    private String tempFilePath;

    private boolean attachSelected;
    /**
     * Set by the first progress event; on completion it picks between showing success at once and
     * running the five-second timer.
     */
    private boolean progressStarted;
    /**
     * Throttle state for progressCallback: the time and byte count of the last progress shown.
     */
    private long lastProgressTime = 0;
    private long lastProgressBytes = 0;
    /**
     * Registered with the upload manager on service connection. States 4, 2 and 1 are handled as
     * uploaded, failed and uploading; other states and a null task are ignored.
     */
    FileUploadStateCallback stateCallback = new FileUploadStateCallback() {
        @Override
        public void onStateChanged(FileUploadTaskInfo task, int state) {
            if (task != null) {
                if (state == 4) {
                    FCLog.d("FileUploadPresenterImpl", "UPLOADED-mTempFilePath----" + tempFilePath);
                    // The temp path is persisted so the type-2 submit can read it from preferences
                    // later.
                    if (!TextUtils.isEmpty(tempFilePath)) {
                        prefs.edit().putString("mTempFilePath", tempFilePath).commit();
                    }
                    uploadEndTime = System.currentTimeMillis();
                    StatEngine.tick("TA_app_android_addmaterial_submit", new Object[]{"1","1"});
                    StatEngine.tick("TA_app_upload_time", new Object[]{"1",uploadEndTime - startTime});
                    // If no progress was ever reported, the timer shows five seconds of progress
                    // before success; otherwise success is shown at once.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!progressStarted){
                                startProgressTimer();
                            }else{
                                onUploadSuccess();
                            }
                        }
                    });
                    if(docSession != null){
                        docSession.endTick();
                        docSession = null;
                    }

                } else if (state == 2) {
                    // Failure ends the document session with a business error and shows the failed
                    // view with an empty message.
                    FCLog.d("FileUploadPresenterImpl", "FAILED-mTempFilePath----" + tempFilePath);
                    failTime = System.currentTimeMillis();
                    StatEngine.tick("TA_app_android_addvideo_submit", new Object[]{"0","1"});
                    StatEngine.tick("TA_app_upload_time", new Object[]{"1",failTime - startTime});
                    if(docSession != null){
                        docSession.errorTick(ErrorType.newInstance(ErrTypeEnum.Biz_Error, "上传失败", "上传失败"));
                        docSession= null;
                    }
                    if(isViewAttached()){
                        view.showUploadFailedView("");
                    }
                } else if (state == 1) {
                    // A new upload restarts the timing and throttle counters and blocks submitting
                    // until success.
                    FCLog.d("FileUploadPresenterImpl", "UPLOADING-mTempFilePath----" + tempFilePath);
                    startTime = System.currentTimeMillis();
                    lastProgressTime = System.currentTimeMillis();
                    lastProgressBytes = 0;
                    canSubmit = false;
                    if(isViewAttached()){
                        view.showUploadTaskStartSuccessView();
                        view.showUploadStartView();
                    }
                }

            }
        }
    };
    /**
     * Values arrive scaled by 1024, so cur 512 becomes 524288 bytes before display. Every call
     * also rewrites the stored temp path when it is set.
     */
    FileUploadProgressCallback progressCallback = new FileUploadProgressCallback() {
        @Override
        public void onProgressChanged(int id, int cur, int total) {
            long subcur = cur * 1024;
            long subtotal = total * 1024;
            progressStarted = true;
            FCLog.d("FileUploadPresenterImpl", "file upload--onProgressChanged--cur: " + subcur + "---total:" + subtotal);
            if (!TextUtils.isEmpty(tempFilePath)) {
                prefs.edit().putString("mTempFilePath", tempFilePath).commit();
            }
            FCLog.d("FileUploadPresenterImpl", "onProgressChanged-mTempFilePath----" + tempFilePath);

            long curTime = System.currentTimeMillis();
            // The view updates at most once every 500 ms. For example, 1048576 bytes in 800 ms
            // gives 1048576*1000/800 = 1310720 bytes/s, shown as "1.25MB/s".
            if (curTime - lastProgressTime > 500) {//每500毫秒处理一次
                final long curBytes = subcur;
                String speed = formatSize((curBytes - lastProgressBytes) * 1000 / (curTime - lastProgressTime)) + "/s";
                lastProgressTime = curTime;
                lastProgressBytes = curBytes;
                if(isViewAttached()){
                    view.showUploadProgressView(subcur, subtotal, speed);
                }
            }

        }

    };
    /**
     * Keeps and persists the temp path the uploader reports, then marks the task's result as true
     * with the manager. The task must be non-null because its id is read.
     */
    IFileUploaderBusinessCallback businessCallback = new IFileUploaderBusinessCallback() {

        @Override
        public void onTempFileUploader(FileUploadTaskInfo task, String tempPath,int rtnCode) {
            if(!TextUtils.isEmpty(tempPath)){
                tempFilePath = tempPath;
                FCLog.d("FileUploadPresenterImpl", "onTempFileUploader-mTempFilePath----" + tempFilePath);
                prefs.edit().putString("mTempFilePath", tempFilePath).commit();
            }
            MaterialUploadManager.getInstance().setTaskResult(task.id, true);
        }
    };

    /** 提交素材的回调 **/
    private MaterialSubmitManager.ISubmitCallBack submitCallback = new MaterialSubmitManager.ISubmitCallBack() {
        // Resets the pick and the token before closing, so nothing of this submit stays on the
        // presenter.
        @Override
        public void onSuccess(CreateOrUpdateResult result) {
            if(isViewAttached()){
                view.removeBaseCommonDialog(6);
                view.toastString("提交成功!");
            }
            pickType = -1;
            tokenInfo = null;
            finishView();
        }

        // The button tag saved before the submit is restored, so the user can retry.
        @Override
        public void onFailure(CommonResult error) {
            if(isViewAttached()) {
                view.removeBaseCommonDialog(6);
                view.toastString(error.getErrorMessage());
                // Restores the file button tag saved before the submit. Submit itself sets the
                // tag to 3 while the dialog is shown.
                view.setFileOperateButtonTag(deleteButtonTag);
            }
            FCLog.e("errorCode:"+error.getErrorCode()+":errorMsg:"+error.getErrorMessage());
        }

        // The selected file info is cleared too, so MaterialSubmitManager no longer holds the file
        // for a later submit.
        @Override
        public void onComplete() {
            MaterialSubmitManager.getInstance().setFileInfo(null);
            tempFilePath = null;
            // Runs after a local file's submit succeeds and clears the selected file and the stored
            // temp path, so a later submit cannot reuse them.
            prefs.edit().putString("mTempFilePath", "").commit();
        }
    };

    /** 上传素材的回调 **/
    private FileUploadCallBack uploadCallback = new FileUploadCallBack() {
        // These fields shadow the presenter's own timestamps; onStart sets this startTime, which
        // the success and failure stat ticks subtract from.
        public long startTime = 0;
        public long endTime = 0;
        public long failTime = 0;

        @Override
        public void onSuccess() {
            endTime = System.currentTimeMillis();
            StatEngine.tick("TA_app_android_addmaterial_submit", new Object[]{"1","1"});
            StatEngine.tick("TA_app_upload_time", new Object[]{"1",endTime - startTime});
            if(model != null && model.getUploadType() == 0){
                if(videoSession != null){
                    videoSession.endTick();
                    videoSession = null;
                }
            }
            onUploadSuccess();
        }

        @Override
        public void onFail(String errorMsg) {
            failTime = System.currentTimeMillis();
            if(model != null && model.getUploadType() == 0){
                if(videoSession != null){
                    // Passing substring(0, length) sends the whole error message; a null message
                    // stays null.
                    videoSession.errorTick(ErrorType.newInstance(ErrTypeEnum.Biz_Error, "",errorMsg ==null ? null : errorMsg.substring(0, errorMsg.length())));
                    videoSession = null;
                }
            }
            StatEngine.tick("TA_app_android_addvideo_submit", new Object[]{"0","1"});
            StatEngine.tick("TA_app_upload_time", new Object[]{"1",failTime - startTime});
            if(isViewAttached()){
                view.showUploadFailedView(errorMsg);
            }
        }

        // Throttle state for this callback only, reset by onStart; it is separate from
        // progressCallback's counters.
        private long progressTime = 0;
        private long progressBytes = 0;

        @Override
        public void onProgress(long cur, long total) {
            long curTime = System.currentTimeMillis();
            // Same 500 ms throttle as progressCallback, but cur and total are already in bytes.
            // The divisor is always over 500 here, so it cannot be zero.
            if (curTime - progressTime > 500) {
                final long curBytes = cur;
                String speed = formatSize((curBytes - progressBytes) * 1000 / (curTime - progressTime)) + "/s";
                progressTime = curTime;
                progressBytes = curBytes;
                if(isViewAttached()){
                    view.showUploadProgressView(cur, total, speed);
                }
            }
        }

        @Override
        public void onStart() {
            startTime = System.currentTimeMillis();
            progressTime = System.currentTimeMillis();
            progressBytes = 0;
            if(isViewAttached()){
                view.showUploadStartView();
            }
        }


        // Only refreshes the view; the flags are reset by resetUploadState.
        @Override
        public void onCancel() {
            FCLog.i("onCancel time:" + System.currentTimeMillis() + ":isFinishing:");
            if(isViewAttached()){
                view.showUploadCancelView();
            }
        }

    };

    /**
     * Bound in bindFileService and unbound in releaseResources.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            MaterialUploadManager.getInstance().releaseUploader(stateCallback);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast succeeds only when the service returns a FileServiceBinder; any other
            // binder type throws ClassCastException here.
            FileServiceBinder binder = (FileServiceBinder) service;

            // The manager gets the binder before the callbacks are added, and only then can
            // document uploads report state and progress.
            MaterialUploadManager.getInstance().initFileServer(binder);
            MaterialUploadManager.getInstance().addStateCallback(stateCallback);
            MaterialUploadManager.getInstance().addProgressCallback(progressCallback);
        }
    };

    /**
     * Checks run on the pool thread in this order: uploader idle, absolute path, uploader present,
     * file exists. Then the file info is built, a wake lock is taken, a token is fetched and the
     * file is posted.
     */
    private void startUpload(final FileUploadCallBack callBack, final FileUploadContract.IUploadTaskStartCallBack startCallback) {
        // The tag is read on the caller thread; an empty tag returns without calling either
        // callback.
        final String path = MaterialUploadManager.getInstance().getUploadTag();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FileUploadThreadPool.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if(!MaterialUploadManager.getInstance().isChunksUploaderIdle()){
                    FCLog.e( "FileChunksUploader is already uploading!");
                    if(startCallback != null){
                        startCallback.onTaskStartFailed(0);
                    }
                }else{
                    if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
                        if(startCallback != null){
                            startCallback.onTaskStartFailed(1);
                        }
                        return;
                    }
                    // A new uploader is created only when none is set, using the video start,
                    // chunk and complete endpoints.
                    if (!MaterialUploadManager.getInstance().hasChunksUploader()) {
                        MaterialUploadManager.getInstance().setChunksUploader(new FileChunksUploader(2097152L,
                                "/video/startupload",
                                "/video/uploadchunk",
                                "/video/completeupload", null));
                    }
                    File file = new File(path);
                    if (!file.exists() || file.isDirectory()) {
                        FCLog.e( "file doesn't exist!");
                        if(startCallback != null){
                            startCallback.onTaskStartFailed(3);
                        }
                        return;
                    }
                    // The field name "file" is fixed. The size comes from disk, and the file name
                    // is the part after the last slash, URL-encoded.
                    UploadFileInfo uploadFileInfo = new UploadFileInfo();
                    uploadFileInfo.name = "file";
                    uploadFileInfo.fileSize = file.length();
                    uploadFileInfo.filePath = path;
                    int i = uploadFileInfo.filePath.lastIndexOf("/");
                    if (i < uploadFileInfo.filePath.length() - 1) {
                        i = i + 1;
                    } else {
                        i = 0;
                    }
                    uploadFileInfo.fileName = URLUtil.urlEncode(path.substring(i));
                    // The view is copied to a local before its context is read, so a destroy on
                    // another thread cannot null it between the check and the use.
                    FileUploadContract.IFileUploadView currentView = view;
                    Context context = currentView != null ? currentView.getViewContext() : null;
                    if (context == null) {
                        return;
                    }
                    // The dim screen wake lock is held only while the calls in the try block run,
                    // and is released in finally even when they throw.
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                            "UploadFileWakeLock");
                    wakeLock.acquire();
                    try {
                        // Detaching the view skips the token fetch and post, but the finally block
                        // still clears the uploader and releases the lock.
                        if(isViewAttached()){
                            if(startCallback != null){
                                startCallback.onTaskStarted();
                            }
                            //step 1. get token info
                            tokenInfo = MaterialUploadManager.getInstance().fetchTokenInfo();
                            // Without a token, the failure goes to the same callback as an upload
                            // error, "can not get token info".
                            if (tokenInfo != null) {
                                //step 2. upload file
                                MaterialUploadManager.getInstance().postFile(tokenInfo, uploadFileInfo, WebApiUtils.requestUrl + "/video/token/get", callBack);
                            }else {
                                if(callBack != null){
                                    callBack.onFail("can not get token info");
                                }

                            }
                        }
                    }finally {
                        // Clearing the uploader after each attempt makes the next startUpload
                        // create a new one.
                        MaterialUploadManager.getInstance().setChunksUploader(null);
                        wakeLock.release();
                    }
                }
            }

        });
    }


    /**
     * Server cancellation and the video session end happen only when a chunk upload was actually
     * cancelled. The pick type, temp path and progress flag are cleared in every case; canSubmit
     * is left unchanged.
     */
    private void resetUploadState(){
        if (MaterialUploadManager.getInstance().cancelChunksUpload()) {
            MaterialUploadManager.getInstance().cancelUploadVideo(tokenInfo);
            if(videoSession != null){
                videoSession.endTick();
                videoSession= null;
            }
        }
        // Both the field and the stored preference are cleared, so a later temp-file submit cannot
        // find the old path.
        pickType = -1;
        tempFilePath = null;
        prefs.edit().putString("mTempFilePath", "").commit();
        if(progressStarted){
            progressStarted = false;
        }
        if(isViewAttached()){
            view.showUploadCancelView();
        }
    }

    /**
     * Simulates a five-second submit progress after an upload that reported no progress, and
     * blocks submits until it ends.
     */
    private void startProgressTimer(){
        if(isViewAttached()){
            view.showUploadStartView();
        }
       submitReady = false;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs start at once and repeat every 1000 ms. Ticks 0 to 4 are shown as
                        // 0/5 to 4/5; the sixth run, with ticks at 5, cancels the timer, resets
                        // the ticks and calls onUploadSuccess.
                        if(timerTicks < 5L){
                            if(isViewAttached()){
                                view.showUploadProgressView(timerTicks, 5L, null, true);
                            }
                            timerTicks ++;
                        }else{
                            if(timer != null){
                                timer.cancel();
                                timerTicks = 0;
                                onUploadSuccess();
                            }
                        }
                    }
                });
            }
        };

        // The TimerTask runs on the Timer's own thread, so each tick posts its view work to
        // handler.
        timer.schedule(task, 0, 1000);
    }

    /**
     * The single place that makes a submit possible after an upload: it clears the timer and
     * progress flags and sets canSubmit.
     */
    private void onUploadSuccess(){
        submitReady = true;
        progressStarted = false;
        canSubmit = true;
        if(isViewAttached()){
            view.showUploadSuccessView();
        }
    }

    /**
     * Uses 1024-based units with at most two decimals. For example, 500 gives "500B", 1536 gives
     * "1.5KB" and 1310720 gives "1.25MB". A negative size takes the byte branch.
     */
    private String formatSize(long size) {
        FCLog.i("formatDataSize size:" + size);

        DecimalFormat df = new DecimalFormat("0.##");

        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024) + "MB";
        } else {
            return df.format(size / 1024.0 / 1024 / 1024) + "GB";
        }

    }

    /**
     * 删除或提交操作前文件操作按钮的状态
     */
    private int deleteButtonTag = -1;
    /**
     * Code 1000 also drops canSubmit and the token; every code resets the pick, the temp path and
     * the progress flag, then passes the code and the tag to the view.
     */
    public  void updateAfterDelete(int rtnCode,int extra){
        if(rtnCode == 1000){
            canSubmit = false;
            tokenInfo = null;
        }
        pickType = -1;
        tempFilePath = null;
        prefs.edit().putString("mTempFilePath", "").commit();
        progressStarted = false;
        if(isViewAttached()){
            view.updateDelVideoView(rtnCode,extra);
        }
    }

    /**
     * An upload type of -1 lets the user choose; list indexes 0, 1 and 2 map straight to pickType.
     * Any fixed type is used without a dialog.
     */
    private void showFileTypeDialog(){
        int type = model.getUploadType();
        if(type == -1){
            String[] types = new String[]{"视频素材", "文档素材", "本地素材"};
            if(isViewAttached()){
                view.showFileTypeChooseDialog(types, new FileUploadContract.OnDialogListItemChooseListener() {
                    @Override
                    public void onItemChosen(int which) {
                        pickByType(which);
                    }
                });
            }
        }else{
            pickByType(type);
        }
    }

    /**
     * Types without a case, such as 3, only set pickType, and a later submit then takes the
     * default branch and restores the button.
     */
    private void pickByType(int type){
        pickType = type;
        switch (pickType) {
            case 0:
                ActivityJumpUtil.pickMedia(view.getViewContext());
                break;

            case 1:
                ActivityJumpUtil.goToMsgFileResult(view.getViewContext());
                break;

            case 2:
                ActivityJumpUtil.pickFileFromNetDisk(view.getViewContext());
                break;
        }
    }
}
