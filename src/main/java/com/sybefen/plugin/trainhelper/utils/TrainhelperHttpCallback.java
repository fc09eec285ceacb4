/*
 * Adapts the web API callback to a typed result: each response is first read as a
 * TrainhelperResult, then handleResult checks it and converts its data into the bean type named by
 * the subclass's type argument. Success goes to onSuccess with that bean, or with null when the
 * data is empty. A null response, a non-zero error code or a conversion problem goes to onError as
 * a business error, while transport failures arrive through failed and go to onError as a network
 * error carrying the HTTP status code.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.sybefen.fshttp.web.http.WebApiExecutionCallback;
import com.sybefen.fshttp.web.http.WebApiFailureType;
import com.sybefen.fshttp.web.http.WebApiResponse;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.TrainhelperResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;

public abstract class TrainhelperHttpCallback<T extends CommonResult>
        extends WebApiExecutionCallback<TrainhelperResult> {

    @Override
    public void completed(Date date, TrainhelperResult o) {
        handleResult(date, o);
    }

    @Override
    public Class<TrainhelperResult> getTypeReferenceFHE() {
        return TrainhelperResult.class;
    }

    @Override
    public TypeReference<WebApiResponse<TrainhelperResult>> getTypeReference() {
        return new TypeReference<WebApiResponse<TrainhelperResult>>() {
        };
    }

    /**
     * Code 666 marks the three errors created locally in this method; a non-zero server errorCode
     * passes the server's own result on, tagged ERROR_TYPE_BIZ.
     */
    public void handleResult(Date date, TrainhelperResult result) {
        if (result == null) {
            onError(new CommonResult(666, "response is null", CommonResult.ERROR_TYPE_BIZ));
        } else if (result.getErrorCode() != 0) {
            result.setErrorType(CommonResult.ERROR_TYPE_BIZ);
            onError(result);
        } else {
            // the result bean type is taken from the subclass's type argument
            Type superClass = getClass().getGenericSuperclass();
            // Only the direct superclass is inspected, so the subclass must name a concrete type,
            // as in new TrainhelperHttpCallback<ChannelListsResult>(); a raw subclass takes the
            // "parse type failed" path.
            if (superClass instanceof ParameterizedType) {
                Class<T> tClass = (Class<T>) ((ParameterizedType) superClass).getActualTypeArguments()[0];
                T data = result.toBean(tClass);
                if (data == null) {
                    // A null bean counts as success only when the data text is empty; non-empty
                    // data that cannot be converted is reported as an error.
                    if (TextUtils.isEmpty(result.data)) {
                        // no data in the response: success without a body
                        this.onSuccess(null);
                    } else {
                        onError(new CommonResult(666, "parse json failed", CommonResult.ERROR_TYPE_BIZ));
                    }
                } else {
                    this.onSuccess(data);
                }
            } else {
                onError(new CommonResult(666, "parse type failed", CommonResult.ERROR_TYPE_BIZ));
            }
        }
    }

    @Override
    public void failed(WebApiFailureType failureType, int httpStatusCode, String error, int errorCode, int subErrorCode) {
        // Keeps the HTTP status as the error code along with the error message; errorCode and
        // subErrorCode are not passed on.
        onError(new CommonResult(httpStatusCode, error, CommonResult.ERROR_TYPE_NET));
    }

    public abstract void onError(CommonResult result);

    public abstract void onSuccess(T result);

}
