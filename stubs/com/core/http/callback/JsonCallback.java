// Stand-in for the host's JSON HTTP callback (com.core.http): parses the body into the subclass's type argument.
package com.core.http.callback;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonCallback<T> extends BaseCallBack<T> {

    @Override
    public T parseResponse(Response response) throws IOException {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return JSON.parseObject(response.body().string(), type);
        } catch (RuntimeException e) {
            throw new IOException("body does not parse: " + e.getMessage(), e);
        }
    }
}
