// Stand-in for OkGo 2.x's request base class (com.lzy.okgo.request); only what the plug-in calls.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final List<Cookie> cookies = new ArrayList<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BaseRequest params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public BaseRequest addCookies(List<Cookie> cookies) {
        if (cookies != null) {
            this.cookies.addAll(cookies);
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** The url with the params as query; throws IllegalArgumentException for a url okhttp can't parse. */
    public String getFullUrl() {
        HttpUrl httpUrl = HttpUrl.get(url);
        if (params.isEmpty()) {
            return httpUrl.toString();
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    /** A builder of the okhttp request: url, tag and cookies set; the method is the subclass's. */
    public Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder().url(getFullUrl()).tag(tag);
        if (!cookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Cookie c : cookies) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(c.name()).append('=').append(c.value());
            }
            builder.header("Cookie", sb.toString());
        }
        return builder;
    }

    /** Downloads into the callback's file; callbacks run on the main thread. */
    public void execute(final FileCallback callback) {
        // This stub takes only a FileCallback and sends the request once, as built, with no cache
        // mode and no retry. OkGo 2.x's own execute takes any AbsCallback and applies the
        // request's cache mode and retry count.
        final Handler main = OkGo.getInstance().getDelivery();
        final BaseRequest self = this;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(self);
            }
        });
        Request request;
        try {
            request = newRequestBuilder().build();
        } catch (final IllegalArgumentException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null, e);
                }
            });
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final File file = callback.saveFile(response);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file, call, response);
                        }
                    });
                } catch (final IOException e) {
                    if (call.isCanceled()) {
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, response, e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
