// Stand-in for the host app's web API callback (com.sybefen.fshttp); plug-in's callers only.
package com.sybefen.fshttp.web.http;

import com.alibaba.fastjson.TypeReference;

import java.util.Date;

public abstract class WebApiExecutionCallback<T> {

    /** The parsed body; null when the body does not parse. */
    public abstract void completed(Date serverTime, T result);

    public abstract TypeReference<WebApiResponse<T>> getTypeReference();

    /** The class the body of an FHE call is parsed into. */
    public abstract Class<T> getTypeReferenceFHE();

    /** Reached from the five-argument form unless a subclass overrides that one. */
    public void failed(WebApiFailureType failureType, int httpStatusCode, String error) {
    }

    /** What WebApiUtils calls on failure; by default hands on to the three-argument form. */
    public void failed(WebApiFailureType failureType, int httpStatusCode, String error, int errorCode, int subErrorCode) {
        failed(failureType, httpStatusCode, error);
    }
}
