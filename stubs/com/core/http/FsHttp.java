// Stand-in for the host's small HTTP helper (com.core.http); plug-in's callers only.
// GET over okhttp3; callbacks on the main thread.
package com.core.http;

import android.os.Handler;
import android.os.Looper;

import com.core.http.callback.BaseCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FsHttp {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final HttpUrl.Builder url;

    private FsHttp(String url) {
        this.url = HttpUrl.get(url).newBuilder();
    }

    public static FsHttp get(String url) {
        return new FsHttp(url);
    }

    public FsHttp addParam(String name, Object value) {
        url.addQueryParameter(name, String.valueOf(value));
        return this;
    }

    public <T> void request(final BaseCallBack<T> callback) {
        CLIENT.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(-1, e.getMessage(), e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final int code = response.code();
                T result = null;
                IOException error = null;
                try {
                    if (response.isSuccessful()) {
                        result = callback.parseResponse(response);
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                final T r = result;
                final IOException err = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300 && err == null) {
                            callback.onSuccess(r, code);
                        } else {
                            callback.onFail(code, err != null ? err.getMessage() : response.message(), err);
                        }
                    }
                });
            }
        });
    }
}
