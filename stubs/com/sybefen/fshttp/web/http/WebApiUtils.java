// Stand-in for the host app's web API client (com.sybefen.fshttp); plug-in's callers only.
// Real HTTP over okhttp3 to the address in the Java system property "trainhelper.server"
// (default http://127.0.0.1:18080/); callbacks come on the main thread.
// Wire format: POST <base><controller>/<action> with the params as a JSON object (or, after
// buildFHEDataType, the "FHE_Data" value alone) and the app's version in the header X-App-Version;
// the body of the answer is parsed into getTypeReferenceFHE(). A header X-FHE-Failure on a 200
// answer marks a failed call. postAsync calls go out one after another, in the order they are made.
package com.sybefen.fshttp.web.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebApiUtils {
    public static final String SERVER_PROPERTY = "trainhelper.server";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final BasicCookieStore COOKIES = new BasicCookieStore();

    /** The app's version name, sent with each call; the application sets it from its package info. */
    public static String appVersion = "";

    /** Base address with a trailing "/"; the server replacement rewrites it when it picks its port. */
    public static String requestUrl = withSlash(System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:18080/"));

    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    for (Cookie c : cookies) {
                        BasicClientCookie bc = new BasicClientCookie(c.name(), c.value());
                        bc.setDomain(c.domain());
                        bc.setPath(c.path());
                        if (c.persistent()) {
                            bc.setExpiryDate(new Date(c.expiresAt()));
                        }
                        COOKIES.addCookie(bc);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    COOKIES.clearExpired(new Date());
                    List<Cookie> out = new ArrayList<>();
                    for (org.apache.http.cookie.Cookie c : COOKIES.getCookies()) {
                        String d = c.getDomain() == null ? url.host() : c.getDomain();
                        if (url.host().endsWith(d.startsWith(".") ? d.substring(1) : d)) {
                            out.add(new Cookie.Builder().name(c.getName()).value(c.getValue())
                                    .domain(url.host()).path(c.getPath() == null ? "/" : c.getPath()).build());
                        }
                    }
                    return out;
                }
            }).build();

    /** postAsync's client: the same connections, but one call at a time, in the order of the calls. */
    private static final OkHttpClient SERIAL = CLIENT.newBuilder().dispatcher(serialDispatcher()).build();

    private static Dispatcher serialDispatcher() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1);
        return dispatcher;
    }

    static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /** The H5 host: the base address without its trailing "/". */
    public static String getWebViewRequestUrl() {
        return requestUrl.substring(0, requestUrl.length() - 1);
    }

    public static String getUrl(String controller, String action) {
        return requestUrl + controller + "/" + action;
    }

    /** scheme://host[:port] of the given address. */
    public static String getFSCHost(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    public static String getEnhancedDocPreviewUrl() {
        return requestUrl + "doc/preview";
    }

    public static String getEnhancedDocPageUrl() {
        return requestUrl + "doc/page";
    }

    public static String getDocDownloadUrl() {
        return requestUrl + "doc/download";
    }

    public static CookieStore getCookeiStore() {
        return COOKIES;
    }

    public static Uri createUriWithParams(String url, WebApiParameterList params) {
        Uri.Builder b = Uri.parse(url).buildUpon();
        if (params != null) {
            for (WebApiParameter p : params) {
                b.appendQueryParameter(p.name, String.valueOf(p.value));
            }
        }
        return b.build();
    }

    /** Marks the list so its "FHE_Data" value alone is sent as the JSON body. */
    public static void buildFHEDataType(WebApiParameterList params) {
        params.fheData = true;
    }

    /** GETs url with the params as query; the bytes (null on failure) go to the callback on the main thread. */
    public static void downloadAsync(String url, WebApiParameterList params, final WebApiDownloadFileCallback callback) {
        Request request = new Request.Builder().url(createUriWithParams(url, params).toString()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        deliver(response.body().bytes(), response.header("Content-Type"));
                    } else {
                        deliver(null, null);
                    }
                } finally {
                    response.close();
                }
            }

            private void deliver(final byte[] data, final String type) {
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.completed(data, type);
                        }
                    });
                }
            }
        });
    }

    public static <T> void postAsync(String controller, String action, WebApiParameterList params,
                                     final WebApiExecutionCallback<T> callback) {
        SERIAL.newCall(buildPost(controller, action, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String msg = String.valueOf(e.getMessage());
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failed(WebApiFailureType.NetworkError, -1, msg, 0, 0);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                final Runnable r = handle(response, callback);
                if (r != null) {
                    MAIN.post(r);
                }
            }
        });
    }

    /** Synchronous: the callback runs on the calling thread before this returns. */
    public static <T> void post(String controller, String action, WebApiParameterList params,
                                WebApiExecutionCallback<T> callback) {
        Runnable r;
        try {
            r = handle(CLIENT.newCall(buildPost(controller, action, params)).execute(), callback);
        } catch (IOException e) {
            if (callback != null) {
                callback.failed(WebApiFailureType.NetworkError, -1, String.valueOf(e.getMessage()), 0, 0);
            }
            return;
        }
        if (r != null) {
            r.run();
        }
    }

    private static Request buildPost(String controller, String action, WebApiParameterList params) {
        if (params == null) {
            params = WebApiParameterList.create();
        }
        Object body = params.fheData ? params.toMap().get("FHE_Data") : params.toMap();
        String json = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue);
        return new Request.Builder().url(getUrl(controller, action)).header("X-App-Version", appVersion)
                .post(RequestBody.create(JSON_TYPE, json)).build();
    }

    /** Reads the answer off the main thread and returns the callback call to run. */
    private static <T> Runnable handle(Response response, final WebApiExecutionCallback<T> callback) {
        try {
            final int status = response.code();
            final String text = response.body() == null ? "" : response.body().string();
            if (callback == null) {
                return null;
            }
            if (!response.isSuccessful()) {
                return new Runnable() {
                    @Override
                    public void run() {
                        callback.failed(WebApiFailureType.HttpError, status, text, 0, 0);
                    }
                };
            }
            final String failure = response.header("X-FHE-Failure");
            if (failure != null) {
                return new Runnable() {
                    @Override
                    public void run() {
                        callback.failed(WebApiFailureType.Failure, status, decode(failure), 0, 0);
                    }
                };
            }
            Date date = response.headers().getDate("Date");
            final Date serverTime = date != null ? date : new Date();
            T parsed;
            try {
                parsed = JSON.parseObject(text, callback.getTypeReferenceFHE());
            } catch (RuntimeException e) {
                parsed = null;
            }
            final T result = parsed;
            return new Runnable() {
                @Override
                public void run() {
                    callback.completed(serverTime, result);
                }
            };
        } catch (final IOException e) {
            return callback == null ? null : new Runnable() {
                @Override
                public void run() {
                    callback.failed(WebApiFailureType.NetworkError, -1, String.valueOf(e.getMessage()), 0, 0);
                }
            };
        } finally {
            response.close();
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static class HttpRequestContext {
        /** Appends the client's common query params; the plug-in passes withTime false. */
        public static String appendExtraParams(String url, boolean withTime) {
            return url + (url.contains("?") ? "&" : "?") + "_ostype=android&_osver=" + android.os.Build.VERSION.SDK_INT;
        }
    }
}
