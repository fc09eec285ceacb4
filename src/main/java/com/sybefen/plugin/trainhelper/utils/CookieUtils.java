/*
 * Copies the shared HttpClient cookie store into OkHttp Cookie objects, carrying the name, value,
 * path, expiry and a host-completed domain.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.text.TextUtils;

import com.sybefen.fshttp.web.http.WebApiUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * @desc cookie 相关工具类
 */

public class CookieUtils {
    // 以"."开头的域名补全为完整主机名
    private static String fixDomain(String domain) {
        // A domain with a leading dot gets a host prefix: .app.example becomes f.app.example, and
        // any other becomes www plus the domain. Empty domains and domains without a leading dot
        // pass unchanged.
        if (!TextUtils.isEmpty(domain) && domain.substring(0, 1).equals(".")) {
            if (domain.equals(".app.example")) {
                domain = "f" + domain;
            } else {
                domain = "www" + domain;
            }
        }
        return domain;
    }
    /*
    * 将HttpClient的cookie转换为OkHttp的cookie，无cookie时返回null
    * */
    public static List<Cookie> getOkHttpCookies() {
        // Returns null, not an empty list, when the store has no cookies.
        List<Cookie> tempList = null;
        if (WebApiUtils.getCookeiStore().getCookies() != null && WebApiUtils.getCookeiStore().getCookies().size() > 0) {
            tempList = new ArrayList<>();
            for (org.apache.http.cookie.Cookie cookie : WebApiUtils.getCookeiStore().getCookies()) {
                Cookie.Builder cookieBuilder = new Cookie.Builder();
                cookieBuilder.name(cookie.getName()).value(cookie.getValue()).domain(fixDomain(cookie.getDomain())).path(cookie.getPath());
                // Without an expiry date, expiresAt is not set, so OkHttp treats the cookie as a
                // session cookie.
                if (cookie.getExpiryDate() != null) {
                    cookieBuilder.expiresAt(cookie.getExpiryDate().getTime());
                }
                tempList.add(cookieBuilder.build());
            }
        }
        return tempList;
    }
}
