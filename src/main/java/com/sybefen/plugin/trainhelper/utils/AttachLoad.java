/*
 * Builds a document download URL from a file path and name, and reports the current user's
 * download cache directory.
 */
package com.sybefen.plugin.trainhelper.utils;

import com.mibetra.fs.context.FSContextManager;
import com.sybefen.fshttp.web.http.WebApiParameterList;
import com.sybefen.fshttp.web.http.WebApiUtils;

/**
 * @desc 附件加载工具类
 */

public class AttachLoad {

    /**
     * 获取下载文件的联网地址
     */
    public static String buildDownloadUrl(String path, String name) {
        WebApiParameterList webApiParameterList = WebApiParameterList.create()
                .with("path", path)
                .with("name", name);

        try {
            // Any exception while building the URI is logged and turned into a null return, so
            // callers must check for null.
            return WebApiUtils.createUriWithParams(WebApiUtils.getDocDownloadUrl(), webApiParameterList).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 用户文件下载缓存目录
     */
    public static String getUserDownloadPath() {
        return FSContextManager.getCurUserContext().getSDOperator().getUserDownFilePath().getPath();
    }

}
