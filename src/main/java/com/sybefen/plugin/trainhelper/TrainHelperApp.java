/*
 * Plugin entry point that passes the name of App to its base class and picks an app id from the
 * domain of the web view request URL.
 */
package com.sybefen.plugin.trainhelper;

import com.sybefen.fscommon.base.FSApp;
import com.sybefen.fshttp.web.http.WebApiUtils;

public class TrainHelperApp extends FSApp {
    public TrainHelperApp() {
        super("com.sybefen.plugin.trainhelper.App");
    }


    public static String getAppId() {
        String appid = "";
        String domainAddress = WebApiUtils.getWebViewRequestUrl();
        // The domain markers are checked in order, production first; if none matches, the id stays
        // empty.
        if (domainAddress.contains("fqixin") || domainAddress.contains("sybefen")) {
            appid = "FSAID_PLACEHOLDER_PROD";//外网环境
        } else if (domainAddress.contains("ceshi112")) {
            appid = "FSAID_PLACEHOLDER_TEST";//内网 112环境
        } else if (domainAddress.contains("ceshi113")) {
            appid = "FSAID_PLACEHOLDER_TEST";//内网 113环境
        }
        return appid;
    }
}
