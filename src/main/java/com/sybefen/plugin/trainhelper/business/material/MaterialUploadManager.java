/*
 * Keeps one shared upload manager for the training plugin. It holds a file uploader taken from the
 * host file server, and an optional chunked uploader that callers supply. initFileServer must run
 * before uploadFiles, the callback registration methods or setTaskResult. Until then, or after
 * releaseUploader, those calls do nothing, except uploadFiles, which records a stat event and
 * shows a toast. Cancelling or deleting an uploaded video sends the video token to the web API
 * through TrainHelperWebApiUtil. The chunk methods only forward to the FileChunksUploader set by
 * setChunksUploader, and each does nothing, or returns null or a default, while none is set.
 */
package com.sybefen.plugin.trainhelper.business.material;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.mibetra.fs.common_utils.ToastUtils;
import com.mibetra.fs.js.vo.FileUploadVo;
import com.mibetra.fs.pluginapi.file.beans.FileInfo;
import com.mibetra.fs.pluginapi.fileserver.FileServiceBinder;
import com.mibetra.fs.pluginapi.fileserver.IFileServer;
import com.mibetra.fs.pluginapi.fileserver.IFileUploader;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadProgressCallback;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadStateCallback;
import com.mibetra.fs.pluginapi.fileserver.upload.IFileUploaderBusinessCallback;
import com.sybefen.fshttp.web.http.FileChunksUploader;
import com.sybefen.fshttp.web.http.FileUploadCallBack;
import com.sybefen.fshttp.web.http.WebApiExecutionCallback;
import com.sybefen.fshttp.web.http.WebApiFailureType;
import com.sybefen.fshttp.web.http.WebApiResponse;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.fshttp.web.http.beans.TokenInfo;
import com.sybefen.fshttp.web.http.beans.UploadFileInfo;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.stat_engine.StatEngine;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MaterialUploadManager {

    /**
     * Created on first getInstance call and never replaced after that.
     */
    private static MaterialUploadManager instance;
    /**
     * Set by initFileServer and cleared by releaseUploader; a null value means the host file
     * service is not connected.
     */
    private IFileServer fileServer;
    private IFileUploader fileUploader;
    /**
     * Injected through setChunksUploader and cleared by cancelChunksUpload, so hasChunksUploader
     * reflects both calls.
     */
    private FileChunksUploader chunksUploader;
    /**
     * Only stored and returned here; callers decide what the tag means.
     */
    private String uploadTag;

    private MaterialUploadManager() {
    }

    /**
     * Both the null check and the creation happen while holding the class lock, so concurrent
     * first calls all receive the same object.
     */
    public static MaterialUploadManager getInstance() {
        synchronized (MaterialUploadManager.class) {
            if (instance == null) {
                synchronized (MaterialUploadManager.class) {
                    instance = new MaterialUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 视频上传
     *
     * @param mContext
     * @param localFiles
     */
    public void uploadFiles(Context mContext, List<FileInfo> localFiles, IFileUploaderBusinessCallback callback) {
        // A missing uploader means initFileServer was never called or releaseUploader already ran;
        // no task is queued in that case.
        if (fileUploader == null) {
            StatEngine.tick("TA_app_android_addmaterial_submit", new Object[]{"0", "0"});
            ToastUtils.show("连接文件上传服务失败");
            return;
        }
        // The callback is set only when none is registered. A later call with a different callback
        // keeps the first one until releaseUploader clears it.
        if (fileUploader.getBusinessCallback() == null) {
            fileUploader.setBusinessCallback(callback);
        }
        for (FileInfo fileInfo : localFiles) {
            String id = UUID.randomUUID().toString();
            FileUploadVo uploadVo = new FileUploadVo();
            uploadVo.id = id;
            uploadVo.path = fileInfo.Path;
            uploadVo.name = fileInfo.localName;
            // Each file becomes its own task with its local name and path, so an empty list queues
            // nothing.
            fileUploader.addTask(mContext, uploadVo.name, uploadVo.path);
        }
    }

    /**
     * 取消视频上传
     *
     * @param mTokenInfo
     */
    public void cancelUploadVideo(final TokenInfo mTokenInfo) {
        FCLog.i("cancelVideo mTokenInfo:" + mTokenInfo);
        // A null token is logged and then ignored, with no request sent.
        if (mTokenInfo == null) {
            return;
        }
        TrainHelperWebApiUtil.cancelUploadVideo(mTokenInfo.mToken, new WebApiExecutionCallback<CommonResult>() {
            @Override
            public void completed(Date completedAt, CommonResult result) {
                // A completed call is only logged; the result's contents are not inspected.
                handleResult(completedAt, result);
            }

            @Override
            public TypeReference<WebApiResponse<CommonResult>> getTypeReference() {
                return new TypeReference<WebApiResponse<CommonResult>>() {
                };
            }

            @Override
            public Class<CommonResult> getTypeReferenceFHE() {
                return CommonResult.class;
            }

            public void handleResult(Date completedAt, CommonResult result) {
                FCLog.i("MaterialSubmitManager", "cancleUploadVideo success");
            }

            @Override
            public void failed(WebApiFailureType failureType,
                               int httpStatusCode, String error) {

                // Failure handling is left entirely to the base callback.
                super.failed(failureType, httpStatusCode, error);
            }
        });
    }

    /**
     * 删除已上传视频
     *
     * @param mTokenInfo
     */
    public void deleteVideo(final TokenInfo mTokenInfo, final IDeleteCallback callback) {
        // A null token returns before logging, so no request is made and the delete callback is
        // never invoked.
        if (mTokenInfo == null) {
            return;
        }
        FCLog.i("deleteVideo mTokenInfo:" + mTokenInfo);
        TrainHelperWebApiUtil.deleteUploadVideo(mTokenInfo.mToken, new WebApiExecutionCallback<CommonResult>() {
            @Override
            public void completed(Date completedAt, CommonResult result) {
                handleResult(completedAt, result);
            }

            @Override
            public TypeReference<WebApiResponse<CommonResult>> getTypeReference() {
                return new TypeReference<WebApiResponse<CommonResult>>() {
                };
            }

            @Override
            public Class<CommonResult> getTypeReferenceFHE() {
                return CommonResult.class;
            }

            public void handleResult(Date completedAt, CommonResult result) {
                // An error code of 0 counts as success; any other code passes the server's error
                // message to onFailure.
                if (result.getErrorCode() == 0) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(result.getErrorMessage());
                    }
                }
            }

            @Override
            public void failed(WebApiFailureType failureType,
                               int httpStatusCode, String error) {

                super.failed(failureType, httpStatusCode, error);
                FCLog.e("failureType:" + failureType + ":httpStatusCode:" + httpStatusCode + ":error:" + error);
                // Replaces a null or empty transport error with an empty string, so onFailure
                // receives a non-null message.
                if (TextUtils.isEmpty(error)) {
                    error = "";
                }

                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /*
     * 初始化文件服务器
     */
    public void initFileServer(FileServiceBinder fileServiceBinder) {
        fileServer = fileServiceBinder.getServer();
        // Looks the uploader up by a fixed id, so repeated calls, or other users of that id, share
        // one registered uploader. A new one is created and registered only when the lookup
        // returns null.
        fileUploader = fileServer.getFileUploader("FileUploader_TrainHelper");
        if (fileUploader == null) {
            fileUploader = fileServer.createFileUploader();
            fileUploader.setLoaderId("FileUploader_TrainHelper");
            fileServer.registerFileUpLoder(fileUploader.getLoaderId(), fileUploader);
        }
    }

    public void addProgressCallback(FileUploadProgressCallback progressCallback) {
        if (fileUploader != null) {
            fileUploader.addProgressCallback(progressCallback);
        }
    }

    public void addStateCallback(FileUploadStateCallback stateCallback) {
        if (fileUploader != null) {
            fileUploader.addStateCallback(stateCallback);
        }
    }
    /**
     * Removes only the given state callback and the business callback; progress callbacks added
     * earlier are not removed here. Dropping both references makes later uploader calls no-ops
     * until initFileServer runs again.
     */
    public void releaseUploader(FileUploadStateCallback stateCallback) {
        if (fileUploader != null) {
            fileUploader.removeStateCallback(stateCallback);
            fileUploader.setBusinessCallback(null);
        }
        fileServer = null;
        fileUploader = null;
    }

    public void setUploadTag(String tag) {
        uploadTag = tag;
    }

    public String getUploadTag() {
        return uploadTag;
    }

    /**
     * Reports the outcome of deleteVideo; onFailure gets either the server's error message or the
     * transport error text.
     */
    public interface IDeleteCallback {
        void onSuccess();

        void onFailure(String errorMsg);
    }

    //文件分片上传相关方法
    public boolean cancelChunksUpload() {
        // Returns true only if an uploader existed and was cancelled. Clearing the reference makes
        // postFile a no-op and hasChunksUploader false until a new one is set.
        if (chunksUploader != null) {
            chunksUploader.cancel();
            chunksUploader = null;
            return true;
        }
        return false;
    }

    public void postFile(TokenInfo tokenInfo, UploadFileInfo fileInfo, String path, FileUploadCallBack callBack) {
        if (chunksUploader != null) {
            // Without a chunked uploader the file is silently not posted, and the callback is
            // never called.
            chunksUploader.postFile(tokenInfo, fileInfo, path, callBack);
        }
    }

    public TokenInfo fetchTokenInfo() {
        if (chunksUploader != null) {
            String videoToken = "/video/token/get";
            // The token endpoint is the shared WebApiUtils.requestUrl base plus
            // "/video/token/get".
            videoToken = WebApiUtils.requestUrl + videoToken;//获取token url
            // The token request passes null as its second argument; without a chunked uploader the
            // method returns null instead.
            return chunksUploader.getTokenInfo(videoToken, null);
        }
        return null;
    }

    public void setTaskResult(int taskId, boolean succeed) {
        if (fileUploader != null) {
            // Forwards a task's success flag to the file uploader, identified by task id.
            fileUploader.setTaskResult(taskId, succeed);
        }
    }

    public void setChunksUploader(FileChunksUploader chunksUploader) {
        this.chunksUploader = chunksUploader;
    }

    public boolean hasChunksUploader() {
        return chunksUploader != null;
    }

    /**
     * Having no chunked uploader counts as idle, so callers may start a new upload.
     */
    public boolean isChunksUploaderIdle() {
        if (chunksUploader != null) {
            return chunksUploader.isIdle();
        }
        return true;
    }
}
