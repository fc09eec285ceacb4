/*
 * Builds parameter lists for the training service and posts them asynchronously through
 * WebApiUtils.postAsync, each call naming a service path under "FHE/EM1AFsTrain" and a method
 * name. The course and courseware calls add upstreamEa and trainingAccess when type is 2
 * (getShareCourse always adds them) and pass the token to URLUtil.appendJsonParams just before
 * posting. The channel and course lists have cached variants: they deliver any cached result
 * marked as from cache, then fetch from the server, store the fresh result under the same url and
 * arg, and deliver it too, so the caller's onSuccess can run twice for one call. Results reach the
 * caller only through the supplied callback.
 */
package com.sybefen.plugin.trainhelper.utils;

import com.sybefen.fshttp.web.http.WebApiExecutionCallback;
import com.sybefen.fshttp.web.http.WebApiParameter;
import com.sybefen.fshttp.web.http.WebApiParameterList;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.fxlog.FCLog;
import com.sybefen.lib.pay.bean.arg.Arg;
import com.sybefen.lib.pay.bean.arg.IArg;
import com.sybefen.lib.pay.cache.RequestCache;
import com.sybefen.plugin.trainhelper.beans.ChannelListsResult;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CreateOrUpdateArg;
import com.sybefen.plugin.trainhelper.beans.GetCourseListResult;
import com.sybefen.plugin.trainhelper.beans.GetDownloadCoursewareResult;
import com.sybefen.plugin.trainhelper.beans.QueryCourseListArg;
import com.sybefen.plugin.trainhelper.cache.TrainHelperCache;

public class TrainHelperWebApiUtil {

    /**
     * An id of -1 leaves the id parameter out; courseId, progress and coursewareId are always
     * sent.
     */
    public static void syncCourse(int id, int courseId, int coursewareId, int progress,
                                  int type, String upstreamEa, int trainingAccess,
                                  String token, final WebApiExecutionCallback callBack) {
        WebApiParameterList list = WebApiParameterList.create()
                .with("courseId", courseId)
                .with("progress", progress)
                .with("coursewareId", coursewareId);
        if (id != -1) {
            list.with("id", id);
            // The log is written before the type-2 fields and the token are added, so it shows
            // only the base parameters.
            FCLog.i("TrainHelperWebApiUtil", "sync course with id:" + paramsToString(list));
        } else {
            FCLog.i("TrainHelperWebApiUtil", "sync course without id:" + paramsToString(list));
        }
        if (type == 2) {
            list.with("upstreamEa", upstreamEa).with("trainingAccess", trainingAccess);
        }
        URLUtil.appendJsonParams(token, list);
        WebApiUtils.postAsync("FHE/EM1AFsTrain/course", "sync", list, callBack);
    }

    /**
     * Renders each parameter as "name,value;" in the list's iteration order, so courseId 5 gives
     * "courseId,5;"; a null list gives "".
     */
    public static String paramsToString(WebApiParameterList list) {
        String s = "";
        if (list == null) {
            return s;
        } else {
            for (WebApiParameter param : list) {
                s += param.name + "," + param.value + ";";
            }
            return s;
        }
    }

    /**
     * Posts with no parameters; the callback's type argument decides which bean the reply is
     * parsed into.
     */
    private static void requestChannelList(TrainhelperHttpCallback callback) {
        WebApiUtils.postAsync("FHE/EM1AFsTrain/courseChannel", "list",
                WebApiParameterList.create(), callback);
    }

    /**
     * With isNeedCache false only the server is asked, and nothing is written to the cache.
     */
    public static void getChannelListCached(final TrainhelperHttpCallback callback, boolean isNeedCache) {
        if (isNeedCache) {
            Class clazz = ChannelListsResult.class;
            // The cache lookup uses the request URL and an empty Arg, the same pair passed to
            // putCached below.
            final String url = WebApiUtils.getUrl("FHE/EM1AFsTrain/courseChannel", "list");
            final IArg arg = new Arg();
            TrainHelperCache.getCached(url, arg, clazz, new RequestCache.Callback<ChannelListsResult>() {
                @Override
                public void onSucceed(ChannelListsResult t) {
                    // show the cached result first, then refresh from the server
                    if (t != null) {
                        // A null cached result is skipped, so the caller then sees only the server
                        // result.
                        t.setFromCache(true);
                        callback.onSuccess(t);
                    }
                    // The server request is made whatever the cache returned; a server error
                    // reaches the caller's onError even after a cached result was delivered.
                    requestChannelList(new TrainhelperHttpCallback<ChannelListsResult>() {
                        @Override
                        public void onError(CommonResult result) {
                            callback.onError(result);
                        }

                        @Override
                        public void onSuccess(ChannelListsResult result) {
                            // The fresh result is stored under the same url and arg before being
                            // passed on.
                            TrainHelperCache.putCached(url, arg, result);
                            callback.onSuccess(result);
                        }
                    });
                }
            });
        } else {
            requestChannelList(callback);
        }
    }

    /**
     * Only a null queryName is left out, so an empty name is still sent. Integer.MIN_VALUE is sent
     * as channelId -1; any other value, including -1 itself, is sent unchanged.
     */
    private static void requestCourseList(int channelId, int pageNo, int pageSize,
                                          String queryName, TrainhelperHttpCallback callback) {
        WebApiParameterList list = WebApiParameterList.create()
                .with("pageNo", pageNo).with("pageSize", pageSize);
        if (queryName != null) {
            list.with("name", queryName);
        }

        if (channelId == Integer.MIN_VALUE) {
            list.with("channelId", -1);
        } else {
            list.with("channelId", channelId);
        }

        WebApiUtils.postAsync("FHE/EM1AFsTrain/course", "list", list, callback);
    }

    /**
     * The cache arg holds channelId as given, with MIN_VALUE not converted here, plus page number,
     * page size and keyword, so each page and query reaches the cache with its own arg.
     */
    public static void getCourseListCached(final int channelId, final int pageNo, final int pageSize,
                                           final String queryName, final TrainhelperHttpCallback callback, boolean isNeedCache) {
        if (isNeedCache) {
            final String url = WebApiUtils.getUrl("FHE/EM1AFsTrain/course", "list");
            final QueryCourseListArg arg = new QueryCourseListArg();
            arg.channelId = channelId;
            arg.pageNo = pageNo;
            arg.pageSize = pageSize;
            arg.keyword = queryName;
            TrainHelperCache.getCached(url, arg, GetCourseListResult.class, new RequestCache.Callback<GetCourseListResult>() {
                @Override
                public void onSucceed(GetCourseListResult t) {
                    // show the cached result first, then refresh from the server
                    if (t != null) {
                        t.setFromCache(true);
                        callback.onSuccess(t);
                    }
                    // The request uses the same values the arg was built from, so the result
                    // stored below matches the arg it is stored with.
                    requestCourseList(channelId, pageNo, pageSize, queryName, new TrainhelperHttpCallback<GetCourseListResult>() {
                        @Override
                        public void onError(CommonResult result) {
                            callback.onError(result);
                        }

                        @Override
                        public void onSuccess(GetCourseListResult result) {
                            TrainHelperCache.putCached(url, arg, result);
                            callback.onSuccess(result);
                        }
                    });
                }
            });
        } else {
            requestCourseList(channelId, pageNo, pageSize, queryName, callback);
        }
    }

    /**
     * A numeric id is sent as an int and any other id as the original string: "42" goes out as 42,
     * while "abc" and null go out as given. Since -2 is both the fallback and the marker, the id
     * "-2" is also sent as a string.
     */
    public static void learnCourse(String id, int type, String upstreamEa, int trainingAccess,
                                   String token, final WebApiExecutionCallback callBack) {
        int intId = TrainHelperUtil.parseIntOrDefault(id, -2);
        WebApiParameterList list = null;
        if (intId != -2) {
            list = WebApiParameterList.create()
                    .with("id", intId);
        } else {
            list = WebApiParameterList.create()
                    .with("id", id);
        }

        if (type == 2) {
            list.with("upstreamEa", upstreamEa).with("trainingAccess", trainingAccess);
        }

        URLUtil.appendJsonParams(token, list);
        WebApiUtils.postAsync("FHE/EM1AFsTrain/course", "learnForMobile", list, callBack);
    }

    /**
     * Sends the course id as courseId to the courseware "cache" method; the typed callback parses
     * the reply into GetDownloadCoursewareResult.
     */
    public static void getDownloadCourseware(int id, int type, String upstreamEa, int trainingAccess,
                                             String token, final TrainhelperHttpCallback<GetDownloadCoursewareResult> callback) {
        WebApiParameterList list = WebApiParameterList.create()
                .with("courseId", id);

        if (type == 2) {
            list.with("upstreamEa", upstreamEa).with("trainingAccess", trainingAccess);
        }

        URLUtil.appendJsonParams(token, list);
        WebApiUtils.postAsync("FHE/EM1AFsTrain/courseware", "cache", list, callback);
    }

    public static void approveCourse(int id, boolean approve, int type, String upstreamEa, int trainingAccess,
                                     String token, final WebApiExecutionCallback callBack) {
        WebApiParameterList list = WebApiParameterList.create()
                .with("courseId", id).with("approve", approve);
        if (type == 2) {
            list.with("upstreamEa", upstreamEa).with("trainingAccess", trainingAccess);
        }
        URLUtil.appendJsonParams(token, list);
        WebApiUtils.postAsync("FHE/EM1AFsTrain/courseApprove", "approve", list, callBack);
    }

    public static void favorCourse(int id, boolean favor, int type, String upstreamEa, int trainingAccess,
                                   String token, final WebApiExecutionCallback callBack) {
        WebApiParameterList list;
        if (type == 2) {
            list = WebApiParameterList.create()
                    .with("courseId", id).with("favor", favor).with("upstreamEa", upstreamEa).with("trainingAccess", trainingAccess);
        } else {
            list = WebApiParameterList.create()
                    .with("courseId", id).with("favor", favor);
        }
        URLUtil.appendJsonParams(token, list);
        WebApiUtils.postAsync("FHE/EM1AFsTrain/courseFavorite", "favor", list, callBack);
    }

    /**
     * This call sends the course id under the key "id", not "courseId".
     */
    public static void getCourseStatistics(int courseId, int type, String upstreamEa, int trainingAccess,
                                           String token, final WebApiExecutionCallback callback) {
        WebApiParameterList list;
        if (type == 2) {
            list = WebApiParameterList.create()
                    .with("id", courseId)
                    .with("upstreamEa", upstreamEa).with("trainingAccess", trainingAccess);
        } else {
            list = WebApiParameterList.create()
                    .with("id", courseId);
        }
        URLUtil.appendJsonParams(token, list);
        WebApiUtils.postAsync("FHE/EM1AFsTrain/course", "getStatisticsInfo", list, callback);
    }

    /**
     * Copies each field of arg into the request, including its token as a plain parameter;
     * URLUtil.appendJsonParams is not used here.
     */
    public static void createOrUpdateResource(CreateOrUpdateArg arg, WebApiExecutionCallback callback) {
        WebApiUtils.postAsync("FHE/EM1AFsTrain/resource", "createOrUpdate",
                WebApiParameterList.create()
                        .with("name",arg.name)
                        .with("token",arg.token)
                        .with("managerIds",arg.managerIds)
                        .with("type",arg.type)
                        .with("size",arg.size)
                        .with("docType",arg.docType)
                        .with("tmpPath",arg.tmpPath)
                        .with("path",arg.path)
                        .with("supply",arg.supply)
                        .with("isPay",arg.isPay)
                ,callback);
    }

    /**
     * The course id goes out as courseId, while getCourseware below sends its id under "id".
     */
    public static void listCoursewares(int id, int type,
                                       String upstreamEa, int trainingAccess, String token, final WebApiExecutionCallback callback) {
        WebApiParameterList list;
        if (type == 2) {
            list = WebApiParameterList.create()
                    .with("courseId", id).with("upstreamEa", upstreamEa).with("trainingAccess", trainingAccess);
        } else {
            list = WebApiParameterList.create()
                    .with("courseId", id);
        }
        URLUtil.appendJsonParams(token, list);

        WebApiUtils.postAsync("FHE/EM1AFsTrain/courseware", "list", list, callback);
    }

    public static void getCourseware(int id, int type,
                                     String upstreamEa, int trainingAccess, String token, final WebApiExecutionCallback callback) {
        WebApiParameterList list;
        if (type == 2) {
            list = WebApiParameterList.create()
                    .with("id", id).with("upstreamEa", upstreamEa).with("trainingAccess", trainingAccess);
        } else {
            list = WebApiParameterList.create()
                    .with("id", id);
        }
        URLUtil.appendJsonParams(token, list);

        WebApiUtils.postAsync("FHE/EM1AFsTrain/courseware", "get", list, callback);
    }

    /**
     * This call, getUndoneTaskCount and getOperationMessage post without parameters or token.
     */
    public static void getAuthorizeH5Url(WebApiExecutionCallback callback) {
        WebApiUtils.postAsync("FHE/EM1AFsTrain/authorize", "getH5Url",
                WebApiParameterList.create(), callback);
    }

    public static void getUndoneTaskCount(WebApiExecutionCallback callback) {
        WebApiUtils.postAsync("FHE/EM1AFsTrain/task", "getUndoneCount",
                WebApiParameterList.create(), callback);
    }

    public static void getSlogenImage(WebApiExecutionCallback callback){
        WebApiUtils.postAsync("FHE/EM1AFsTrain/authorize","getSlogenImage",
                WebApiParameterList.create()
                .with("type",2),callback);
    }

    public static void getOperationMessage(WebApiExecutionCallback callback) {
        WebApiUtils.postAsync("FHE/EM1AFsTrain/authorize", "getOperationMessage",
                WebApiParameterList.create(), callback);
    }

    /**
     * upstreamEa and trainingAccess are included here whatever type is.
     */
    public static void getShareCourse(int id, int type, String upstreamEa, int trainingAccess,
                                      String token, final WebApiExecutionCallback callback) {
        WebApiParameterList list = WebApiParameterList.create()
                .with("id", id).with("upstreamEa", upstreamEa).with("trainingAccess", trainingAccess);
        URLUtil.appendJsonParams(token, list);
        WebApiUtils.postAsync("FHE/EM1AFsTrain/course", "getShareNew", list, callback);
    }

    /**
     * The upload token is sent directly as the token parameter rather than through
     * URLUtil.appendJsonParams; cancelUploadVideo below does the same with the server method
     * "cancleUploadVideo".
     */
    public static void deleteUploadVideo(String token, final WebApiExecutionCallback callback) {
        WebApiParameterList list = WebApiParameterList.create()
                .with("token", token);
        WebApiUtils.postAsync("FHE/EM1AFsTrain/resource", "deleteUploadVideo", list, callback);
    }

    public static void cancelUploadVideo(String token, final WebApiExecutionCallback callback) {
        WebApiParameterList list = WebApiParameterList.create()
                .with("token", token);
        WebApiUtils.postAsync("FHE/EM1AFsTrain/resource", "cancleUploadVideo", list, callback);
    }

}
