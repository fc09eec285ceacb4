// Stand-in for the host's HTTP callback base (com.core.http); the result is the okhttp3 Response itself.
package com.core.http.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class BaseCallBack<T> {

    /** On the main thread. */
    public abstract void onSuccess(T result, int statusCode);

    /** On the main thread; e is null for a non-2xx answer. */
    public abstract void onFail(int statusCode, String errorMsg, IOException e);

    /** Off the main thread, before the response is closed. */
    @SuppressWarnings("unchecked")
    public T parseResponse(Response response) throws IOException {
        return (T) response;
    }
}
