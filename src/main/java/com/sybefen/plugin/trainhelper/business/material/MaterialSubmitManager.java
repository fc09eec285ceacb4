/*
 * Collects one pending material through setters on a single shared instance: an attachment, a
 * net-disk file or a local file. It then sends the material to the server as a create-or-update
 * resource request, recording stat ticks and a timed session around the request. The type field of
 * the request tells the paths apart: 1 carries an upload token, 2 a file with byte size and
 * extension, and 3 a bare path. Net-disk files take two requests: shareFile first gets a path from
 * the net disk, and submitMaterial then sends it. Every outcome is reported to an ISubmitCallBack.
 */
package com.sybefen.plugin.trainhelper.business.material;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.mibetra.fs.pluginapi.file.beans.FileInfo;
import com.fs.fsprobuf.FSNetDiskProtobuf;
import com.sybefen.fshttp.web.http.WebApiExecutionCallback;
import com.sybefen.fshttp.web.http.WebApiFailureType;
import com.sybefen.fshttp.web.http.WebApiParameterList;
import com.sybefen.fshttp.web.http.WebApiResponse;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.fshttp.web.http.beans.TokenInfo;
import com.sybefen.plugin.trainhelper.beans.AFeedAttachEntity;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CreateOrUpdateArg;
import com.sybefen.plugin.trainhelper.beans.CreateOrUpdateResult;
import com.sybefen.plugin.trainhelper.beans.FSNetDiskFileInfoItem;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.sybefen.stat_engine.StatEngine;
import com.sybefen.stat_engine.events.StatEvent;
import com.sybefen.stat_engine.events.session.UeEventSession;
import com.sybefen.stat_engine.statuscode.ErrTypeEnum;

import java.util.Date;
import java.util.List;

public class MaterialSubmitManager {

    /**
     * Filled by setName and setSize. name is the resource name sent by submitAttach,
     * submitLocalFile and submitWithToken. The size field is read only by submitWithToken.
     */
    private String name;// 文件名称
    private long size;// 文件大小

    /**
     * attachEntity and netDiskFileItem decide which path submit takes. A successful submitMaterial
     * clears both of them.
     */
    private AFeedAttachEntity attachEntity;
    private FileInfo fileInfo;
    private FSNetDiskFileInfoItem netDiskFileItem;

    private MaterialSubmitManager() {
    }

    private static MaterialSubmitManager instance;

    /**
     * Creates the one shared instance lazily. Because the method is synchronized, concurrent first
     * calls cannot create two instances.
     */
    public static synchronized MaterialSubmitManager getInstance() {
        if (instance == null) {
            synchronized (MaterialSubmitManager.class) {
                instance = new MaterialSubmitManager();
            }
        }
        return instance;
    }

    public void setFileInfo(FileInfo info) {
        this.fileInfo = info;
    }

    public void setNetDiskFileItem(FSNetDiskFileInfoItem netDiskFileItem) {
        this.netDiskFileItem = netDiskFileItem;
    }

    public void setAttachEntity(AFeedAttachEntity attachEntity) {
        this.attachEntity = attachEntity;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Static and independent of the setters. It sends attachPath as the path with type 3, size 0
     * and an empty docType. The server result is passed to onSuccess, while the instance paths
     * pass null.
     */
    public static void submitDirect(String name, List<Integer> ids, String attachPath, final ISubmitCallBack callBack) {
        CreateOrUpdateArg arg = new CreateOrUpdateArg();
        arg.name = name;
        arg.token = "";
        arg.managerIds = ids;
        arg.type = 3;
        arg.size = 0;
        arg.docType = "";
        arg.tmpPath = "";
        arg.path = attachPath;
        arg.isPay = 0;
        arg.supply = 0;
        TrainHelperWebApiUtil.createOrUpdateResource(arg, new TrainhelperHttpCallback<CreateOrUpdateResult>() {
            @Override
            public void onSuccess(CreateOrUpdateResult result) {
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onError(CommonResult result) {
                // An empty server message is replaced with a default failure text before it is
                // reported.
                if (TextUtils.isEmpty(result.getErrorMessage())) {
                    result.setErrorMessage("提交失败");
                }
                if (callBack != null) {
                    callBack.onFailure(result);
                }
            }
        });
    }


    /**
     * The path depends on which item is set. With neither set, only failure ticks are recorded and
     * callBack is never called. attachEntity wins when both are set. fileInfo plays no part here;
     * local files go through submitLocalFile instead.
     */
    public void submit(List<Integer> ids, final int channelId, final ISubmitCallBack callBack) {
        if (attachEntity == null && netDiskFileItem == null) {
            StatEngine.tick("TA_app_material_submit", "0", "0");
            StatEngine.tick("TA_app_android_addmaterial_submit", "0", "0");
        } else if (attachEntity != null) {
            // Records the byte size under flag "0", matching the size tick of submitLocalFile;
            // submitWithToken uses flag "1".
            StatEngine.tick("TA_app_material_size", "0", attachEntity.attachSize);
            submitAttach(channelId, ids, callBack);
        } else if (netDiskFileItem != null) {
            StatEngine.tick("TA_app_material_size", "0", netDiskFileItem.size);
            submitNetDiskFile(channelId, ids, callBack);
        } else {
            StatEngine.tick("TA_app_android_addmaterial_submit", "0", "0");
        }
    }

    private void submitAttach(int channelId, List<Integer> ids, final ISubmitCallBack callBack) {
        // The name comes from setName, not from the entity. createTime is dereferenced, so it must
        // be set.
        String path = attachEntity.attachPath;
        long size = attachEntity.attachSize;
        String readableSize = formatSize(attachEntity.attachSize);
        String extType = getFileExtension(attachEntity.attachPath);
        long modifyTime = attachEntity.createTime.getTime();
        submitMaterial(channelId, ids, path, name, size, readableSize, extType, modifyTime, callBack);
    }


    /**
     * 提交素材给后台
     */
    private void submitMaterial(final int tab, List<Integer> ids, String path, String name, long size, String readableSize, String extType, long modifyTime, final ISubmitCallBack callBack) {
        CreateOrUpdateArg arg = new CreateOrUpdateArg();
        arg.name = name;
        arg.token = "";
        arg.managerIds = ids;
        // Type 2 sends the byte size and the file extension as docType. The tab,
        // readableSize and modifyTime parameters are not sent.
        arg.type = 2;
        arg.size = size;
        arg.docType = extType;
        arg.tmpPath = "";
        arg.path = path;
        arg.isPay = 0;
        arg.supply = 0;
        // The session starts before the request and ends only on success. On error it goes to
        // CommonResult.errorTick instead.
        final UeEventSession session = StatEvent.ueEventSession("FL_Material_App_Submit");
        session.startTick();
        TrainHelperWebApiUtil.createOrUpdateResource(arg, new TrainhelperHttpCallback<CreateOrUpdateResult>() {
            @Override
            public void onSuccess(CreateOrUpdateResult result) {
                session.endTick();
                StatEngine.tick("TA_app_material_submit", "1", "0");
                StatEngine.tick("TA_app_android_addmaterial_submit", "1", "0");
                // After both items are cleared, calling submit again without new setters records
                // only failure ticks.
                attachEntity = null;
                netDiskFileItem = null;
                if (callBack != null) {
                    // onComplete is not called on this path; only submitLocalFile calls it.
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onError(CommonResult result) {
                StatEngine.tick("TA_app_material_submit", "0", "0");
                StatEngine.tick("TA_app_android_addmaterial_submit", "0", "0");
                CommonResult.errorTick(session, result);
                if (TextUtils.isEmpty(result.getErrorMessage())) {
                    result.setErrorMessage("提交失败");
                }
                if (callBack != null) {
                    callBack.onFailure(result);
                }
            }
        });
    }

    public void submitNetDiskFile(final int tab, final List<Integer> ids, final ISubmitCallBack callBack) {
        // netDiskFileItem must be set, because its id is read at once. This session times only the
        // share step and ends when a share result arrives. submitMaterial then opens a second
        // session for the create request.
        final UeEventSession session = StatEvent.ueEventSession("FL_Material_App_Submit");
        session.startTick();
        // No sync flag is passed, so shareFile posts asynchronously.
        shareFile(netDiskFileItem.id, new WebApiExecutionCallback<FSNetDiskProtobuf.ShareFileResult>() {
            @Override
            public void completed(Date serverTime, FSNetDiskProtobuf.ShareFileResult result) {
                handleShareResult(serverTime, result);
            }

            @Override
            public Class<FSNetDiskProtobuf.ShareFileResult> getTypeReferenceFHE() {
                return FSNetDiskProtobuf.ShareFileResult.class;
            }

            @Override
            public TypeReference<WebApiResponse<FSNetDiskProtobuf.ShareFileResult>> getTypeReference() {
                return new TypeReference<WebApiResponse<FSNetDiskProtobuf.ShareFileResult>>() {
                };
            }

            @Override
            public void failed(WebApiFailureType failureType, int httpStatusCode, String error) {
                CommonResult errorResult = new CommonResult(httpStatusCode, error, CommonResult.ERROR_TYPE_NET);
                CommonResult.errorTick(session, errorResult);
                StatEngine.tick("TA_app_material_submit", "0", "0");
                StatEngine.tick("TA_app_android_addmaterial_submit", "0", "0");
                // The server's error text is kept only for a Failure type with status 200 and
                // non-empty text. For example, status 500 always reports the generic
                // upload-failure message.
                if (httpStatusCode != 200 || failureType != WebApiFailureType.Failure || TextUtils.isEmpty(error)) {
                    error = "上传失败";
                }
                if (callBack != null) {
                    // The reported result carries code 0, not the HTTP status.
                    callBack.onFailure(new CommonResult(0, error, 0));
                }
            }

            private void handleShareResult(Date serverTime, final FSNetDiskProtobuf.ShareFileResult result) {
                // A null share result counts as a failure. The caller gets a generic message,
                // while the stat session records a business error.
                if (result == null) {
                    StatEngine.tick("TA_app_material_submit", "0", "0");
                    StatEngine.tick("TA_app_android_addmaterial_submit", "0", "0");
                    if (callBack != null) {
                        callBack.onFailure(new CommonResult(0, "上传失败", 0));
                    }
                    CommonResult errorResult = new CommonResult(ErrTypeEnum.Biz_Error.getErrorCode(), "后台返回数据为空", CommonResult.ERROR_TYPE_BIZ);
                    CommonResult.errorTick(session, errorResult);
                } else {
                    session.endTick();
                    // The share result supplies the path. Size and extension come from the picked
                    // item, and modifyTime is the current time.
                    String path = result.getNPath();
                    long size = netDiskFileItem.size;
                    String readableSize = formatSize(netDiskFileItem.size);
                    String type = netDiskFileItem.ext;
                    long modifyTime = System.currentTimeMillis();
                    submitMaterial(tab, ids, path, name, size, readableSize, type, modifyTime, callBack);
                }
            }
        });
    }

    /**
     * Here the local path goes in tmpPath and path is left empty, unlike submitMaterial. Nothing
     * is sent unless both fileInfo and path are present.
     */
    public void submitLocalFile(String path, List<Integer> channelIds, final ISubmitCallBack callBack) {
        // Here name comes from setName and size from fileInfo, not from setSize.
        if ((fileInfo != null) && !TextUtils.isEmpty(path)) {
            String name = this.name;
            long size = fileInfo.Size;
            String readableSize = formatSize(fileInfo.Size);
            String extType = getFileExtension(fileInfo.Path);
            long modifyTime = fileInfo.lastModified;
            StatEngine.tick("TA_app_material_size", "0", size);
            final UeEventSession session = StatEvent.ueEventSession("FL_Material_App_Submit");
            CreateOrUpdateArg arg = new CreateOrUpdateArg();
            arg.name = name;
            arg.token = "";
            arg.managerIds = channelIds;
            arg.type = 2;
            arg.size = size;
            arg.docType = extType;
            arg.tmpPath = path;
            arg.path = "";
            arg.isPay = 0;
            arg.supply = 0;
            // The session starts just before the request, after the arguments are built.
            session.startTick();
            TrainHelperWebApiUtil.createOrUpdateResource(arg, new TrainhelperHttpCallback<CreateOrUpdateResult>() {

                @Override
                public void onSuccess(CreateOrUpdateResult result) {
                    StatEngine.tick("TA_app_material_submit", "1", "0");
                    StatEngine.tick("TA_app_android_addmaterial_submit", "1", "0");
                    session.endTick();
                    if (callBack != null) {
                        callBack.onSuccess(null);
                        // Only this path follows onSuccess with onComplete.
                        callBack.onComplete();
                    }
                }

                @Override
                public void onError(CommonResult result) {
                    StatEngine.tick("TA_app_material_submit", "0", "0");
                    StatEngine.tick("TA_app_android_addmaterial_submit", "0", "0");
                    CommonResult.errorTick(session, result);
                    if (TextUtils.isEmpty(result.getErrorMessage())) {
                        result.setErrorMessage("提交失败");
                    }
                    if (callBack != null) {
                        callBack.onFailure(result);
                    }
                }
            });

        } else {
            // A missing fileInfo or path records failure ticks only, and callBack is never told.
            StatEngine.tick("TA_app_android_addmaterial_submit", "0", "0");
            StatEngine.tick("TA_app_material_submit", "0", "0");
        }
    }


    /**
     * Type 1 carries the upload token. Both name and size come from the setters,
     * and the stat flag "1" marks this path.
     */
    public void submitWithToken(List<Integer> channelIds, TokenInfo tokenInfo, final ISubmitCallBack callBack) {
        // tokenInfo must be non-null. arg.path is not assigned on this path.
        StatEngine.tick("TA_app_material_size", "1", size);
        CreateOrUpdateArg arg = new CreateOrUpdateArg();
        arg.name = name;
        arg.token = tokenInfo.mToken;
        arg.managerIds = channelIds;
        arg.type = 1;
        arg.size = size;
        arg.docType = "";
        arg.tmpPath = "";
        arg.isPay = 0;
        arg.supply = 0;
        final UeEventSession session = StatEvent.ueEventSession("FL_Material_App_Submit");
        session.startTick();
        TrainHelperWebApiUtil.createOrUpdateResource(arg, new TrainhelperHttpCallback<CreateOrUpdateResult>() {

            @Override
            public void onSuccess(CreateOrUpdateResult result) {
                session.endTick();
                // Only the material_submit tick is recorded here; the addmaterial tick used by the
                // other paths is not.
                StatEngine.tick("TA_app_material_submit", "1", "1");
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }

            @Override
            public void onError(CommonResult result) {
                CommonResult.errorTick(session, result);
                StatEngine.tick("TA_app_material_submit", "0", "1");
                if (TextUtils.isEmpty(result.getErrorMessage())) {
                    result.setErrorMessage("提交失败");
                }
                if (callBack != null) {
                    callBack.onFailure(result);
                }
            }
        });
    }

    /**
     * Builds a ShareFileArg holding the file id, adds it as FHE_Data, and sets the parameter data
     * type before posting to NetDisk ShareFile. A true first sync value selects post; leaving sync
     * out or passing false selects postAsync.
     */
    private void shareFile(String id, WebApiExecutionCallback<FSNetDiskProtobuf.ShareFileResult> callBack, boolean... sync) {
        FSNetDiskProtobuf.ShareFileArg.Builder arg = FSNetDiskProtobuf.ShareFileArg.newBuilder();
        arg.setFileID(id);
        WebApiParameterList para = WebApiParameterList.create();
        para.add("FHE_Data", arg.build());
        WebApiUtils.buildFHEDataType(para);
        if (sync != null && sync.length > 0 && sync[0]) {
            WebApiUtils.post("FHE/EM1ANDL/NetDisk", "ShareFile", para, callBack);
        } else {
            WebApiUtils.postAsync("FHE/EM1ANDL/NetDisk", "ShareFile", para, callBack);
        }
    }

    /**
     * Integer division truncates: 2048 gives "2KB", 1536 gives "1KB", and anything under 1024
     * gives "0KB".
     */
    private String formatSize(long size) {
        //KB
        return (size / 1024) + "KB";
    }

    /**
     * Returns the text after the last dot, so "docs/a.b.pdf" gives "pdf". With no dot, lastIndexOf
     * returns -1 and the whole path is returned.
     */
    private String getFileExtension(String path) {
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * @return 返回状态，
     * 0 ： 代表没有要提交的文件
     * 3 ： 代表已经有要提交的文件
     */
    public int getSubmitState() {
        // Any one of the three items gives 3. No submit clears fileInfo, so once it is set the
        // state stays 3.
        if ((netDiskFileItem == null) && (attachEntity == null) && (fileInfo == null)) {
            return 0;
        }
        return 3;
    }

    /**
     * onSuccess receives the server result only from submitDirect; every other path passes null.
     * onComplete is called only by submitLocalFile.
     */
    public interface ISubmitCallBack {
        void onSuccess(CreateOrUpdateResult result);

        void onFailure(CommonResult result);

        /**
         * 提交成功完毕
         */
        void onComplete();
    }
}
