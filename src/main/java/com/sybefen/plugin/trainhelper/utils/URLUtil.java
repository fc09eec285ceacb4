/*
 * Builds the web addresses this plugin opens: document-preview endpoints on the file host, and the
 * H5 training pages and task-detail page on the web-view host. It also turns a JSON object string
 * into either a "&key=value" query fragment or entries on a WebApiParameterList. buildTrainH5Url
 * relies on jsonToQueryString for its trailing extra parameters. Every method is static and keeps
 * no state of its own, but results depend on the hosts read from WebApiUtils and the shared
 * TrainHelperHomeActivity.sEmbed value at call time.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetra.fs.pluginapi.AccountManager;
import com.mibetra.fs.pluginapi.trainhelper.H5UrlUtils;
import com.sybefen.fshttp.web.http.WebApiParameterList;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.plugin.trainhelper.business.homepage.TrainHelperHomeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class URLUtil {

    /**
     * Parses the JSON as a flat map and emits "&key=value" for each entry whose value is non-null,
     * so the result can be appended straight after an existing query; for example {"a":1,"b":null}
     * gives "&a=1". Values are concatenated in their toString form, and entry order follows
     * HashMap iteration rather than the JSON text. Empty input, a null parse result, or any
     * exception (bad JSON, or a non-String key failing the cast) yields "".
     */
    public static String jsonToQueryString(String jsonStr) {
        String requestUrlParams = "";
        if (TextUtils.isEmpty(jsonStr)) {
            return requestUrlParams;
        }

        try {
            HashMap map = JSON.parseObject(jsonStr, HashMap.class);
            if (map == null) {
                return requestUrlParams;
            }
            for (Object temp : map.keySet()) {
                String key = (String) temp;
                Object obj = map.get(key);
                if (obj != null) {
                    requestUrlParams += "&" + key + "=" + obj;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return requestUrlParams;
    }

    /**
     * Same parsing as jsonToQueryString, but each non-null entry is added with
     * parameterList.with(key, value). A null list is only created once the JSON is non-empty, so
     * empty JSON with a null list returns null. If parsing fails partway, the list is returned
     * with whatever entries were added before the failure.
     */
    public static WebApiParameterList appendJsonParams(String jsonStr, WebApiParameterList parameterList) {
        if (TextUtils.isEmpty(jsonStr)) {
            return parameterList;
        }

        if (parameterList == null) {
            parameterList = WebApiParameterList.create();
        }

        try {
            HashMap map = JSON.parseObject(jsonStr, HashMap.class);
            if (map == null) {
                return parameterList;
            }
            for (Object temp : map.keySet()) {
                String key = (String) temp;
                Object obj = map.get(key);
                if (obj != null) {
                    parameterList.with(key, obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return parameterList;
        }

        return parameterList;
    }

    public static final String getPreviewInfoUrl() {
        return WebApiUtils.getFSCHost(WebApiUtils.requestUrl) + "/dps/preview/getPreviewInfo";
    }

    public static final String getCheckPdf2HtmlStatusUrl() {
        return WebApiUtils.getFSCHost(WebApiUtils.requestUrl) + "/dps/preview/checkPdf2HtmlStatus";
    }

    public static final String getQueryPdf2HtmlStatusUrl() {
        return WebApiUtils.getFSCHost(WebApiUtils.requestUrl) + "/dps/preview/queryPdf2HtmlStatus";
    }

    /**
     * Fills the three placeholders by plain text replacement, so path goes in exactly as passed;
     * for example page 3 and pageCount 10 produce "page=3&pageCount=10".
     */
    public static final String getPreviewFrameUrl(String path, int page, int pageCount) {
        return (WebApiUtils.getFSCHost(WebApiUtils.requestUrl) + "/dps/preview/previewFrame?path={path}&page={page}&pageCount={pageCount}&sg=&ver=2.1").replace("{path}", path).replace("{page}", String.valueOf(page)).replace("{pageCount}", String.valueOf(pageCount));
    }

    /**
     * 生成训练模式页面url
     *
     * @param appendUrl H5的fragment段，即“#/”符号后面的参数，为空时不追加
     */

    public static String buildTrainH5Url(String appendUrl, Map<String, Object> paramsMap, boolean isEndorse, int jump, String ea, int trainType, String extraParams) {
        // trainType 1 selects the partner-train H5 bundle; every other value, including 0 and
        // negatives, selects the regular train bundle.
        StringBuilder sourceUrl;
        if (trainType == 1) {
            sourceUrl = new StringBuilder(WebApiUtils.getWebViewRequestUrl() + "/fsh5/partner-train/" + H5UrlUtils.getUrl() + "/index.html?embed=" + TrainHelperHomeActivity.sEmbed + "&fromapp=1");
        } else {
            sourceUrl = new StringBuilder(WebApiUtils.getWebViewRequestUrl() + "/fsh5/train/" + H5UrlUtils.getUrl() + "/index.html?embed=" + TrainHelperHomeActivity.sEmbed + "&fromapp=1");
        }

        if (paramsMap != null) {
            Object courseID = paramsMap.get("courseID");
            if (courseID != null) {
                sourceUrl.append("&courseID=" + courseID);
            }
            Object tag = paramsMap.get("tag");
            if (tag != null) {
                sourceUrl.append("&tag=" + tag);
            }
        }

        // Whitespace-only routes are skipped. Everything appended after this point follows the
        // "#/route" text, so when a route is present those parameters sit inside the fragment
        // rather than the query.
        if (appendUrl != null && appendUrl.trim().length() > 0) {
            sourceUrl.append("#/" + appendUrl); // 如果存在route参数
        }
        if (isEndorse) {
            try {
                // The employee name is UTF-8 form-encoded. If encoding or the account lookup
                // throws, the exception is only printed and critic_name is left out.
                String criticName = URLEncoder.encode(AccountManager.getAccount().getEmployeeName(), "UTF-8");
                sourceUrl.append("&critic_name=" + criticName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // jump == 1 表示从任务进入，jump == 2 时追加ea和trainType
        if (jump == 1) {
            sourceUrl.append("&origin=task");
        } else if (jump == 2) {
            // ea is appended without encoding, and a null ea becomes the text "null".
            sourceUrl.append("&").append("ea").append("=").append(ea).append("&").append("trainType").append("=").append(trainType);
        }
        // Appends "" when extraParams is empty or not valid JSON, so a bad value never aborts URL
        // building.
        String extraQueryParam = jsonToQueryString(extraParams);
        sourceUrl.append(extraQueryParam);

        return sourceUrl.toString();
    }

    /**
     * A null taskId becomes the literal text "null" through String.valueOf.
     */
    public static String getTaskDetailUrl(String taskId) {
        return (WebApiUtils.getWebViewRequestUrl() + "/fsh5/train/" + H5UrlUtils.getUrl() + "/index.html?embed="
                + TrainHelperHomeActivity.sEmbed + "&fromapp=1&tid={taskId}#/task/detail?_k=f5b22e")
                .replace("{taskId}", String.valueOf(taskId));
    }

    public static String urlEncode(String str) {
        String encode = null;
        if (str != null) {
            try {
                // Form encoding turns spaces into '+' and a literal '+' into "%2B", so this
                // replace only rewrites spaces; for example "a b+c" becomes "a%20b%2Bc". If the
                // encoding is unsupported, null is returned, the same as for null input.
                encode = URLEncoder.encode(str, "utf-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encode;
    }
}
