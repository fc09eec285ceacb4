/*
 * Requests one rendered page of a document from the enhanced page endpoint and hands the response
 * to the caller's download callback. After issuing the request, it writes every cookie in the
 * shared cookie store to the log, field by field, whatever the download's outcome.
 */
package com.sybefen.plugin.trainhelper.utils;

import com.sybefen.fshttp.web.http.WebApiDownloadFileCallback;
import com.sybefen.fshttp.web.http.WebApiParameterList;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.fxlog.FCLog;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * @desc 文档格式服务类
 */
public class DocService {

    /**
     * pagenumber is sent as pageIndex and maxContent as maxContentLength; these go with path and
     * width as request parameters to the URL supplied by WebApiUtils.
     */
    public static void downloadEnhancedPage(final String path, final int pagenumber, final int width, final int maxContent, WebApiDownloadFileCallback webApiDownloadFileCallback) {

        WebApiParameterList webApiParameterList = WebApiParameterList.create();
        webApiParameterList.with("path", path)
                .with("pageIndex", pagenumber)
                .with("width", width)
                .with("maxContentLength", maxContent);

        WebApiUtils.downloadAsync(WebApiUtils.getEnhancedDocPageUrl(), webApiParameterList, webApiDownloadFileCallback);

        // Logging reads the store at call time, so it shows the cookies present when the request
        // was issued, not ones that a later response might set.
        CookieStore cookieStore = WebApiUtils.getCookeiStore();
        if (cookieStore != null) {
            List<Cookie> cookieList = cookieStore.getCookies();
            for (Cookie cookie : cookieList) {
                FCLog.i("trainhelperDocService", "-PageEnhanced----cookie.getComment()-------" + cookie.getComment());
                FCLog.i("trainhelperDocService", "--PageEnhanced---cookie.getCommentURL()-------" + cookie.getCommentURL());
                FCLog.i("trainhelperDocService", "--PageEnhanced---cookie.getDomain()-------" + cookie.getDomain());
                FCLog.i("trainhelperDocService", "--PageEnhanced---cookie.getName()-------" + cookie.getName());
                FCLog.i("trainhelperDocService", "--PageEnhanced---cookie.getPath()-------" + cookie.getPath());

                FCLog.i("trainhelperDocService", "--PageEnhanced---cookie.getExpiryDate()-------" + String.valueOf(cookie.getExpiryDate()));
                FCLog.i("trainhelperDocService", "--PageEnhanced---cookie.getPorts()-------" + cookie.getPorts());
                FCLog.i("trainhelperDocService", "--PageEnhanced---cookie.getVersion()-------" + cookie.getVersion());
            }
        }
    }

}
