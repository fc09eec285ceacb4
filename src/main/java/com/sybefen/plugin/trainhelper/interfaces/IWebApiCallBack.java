/*
 * Receives an HTTP request's start, its failure as a CommonResult, or its untyped success result.
 */
package com.sybefen.plugin.trainhelper.interfaces;

import com.sybefen.plugin.trainhelper.beans.CommonResult;

/**
 * @desc http请求回调接口
 */
public interface IWebApiCallBack {

    public void onStart();

    public void onError(CommonResult result);

    public void onSuccess(Object result);
}
