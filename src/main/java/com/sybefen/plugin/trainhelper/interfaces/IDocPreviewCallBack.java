package com.sybefen.plugin.trainhelper.interfaces;

import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.WebDocPreviewInfo;

/**
 * Callback for document preview requests: a generic result, the preview details, or a failure.
 */
public interface IDocPreviewCallBack {

    public void onCommonResult(CommonResult result);
    public void onPreviewInfo(WebDocPreviewInfo webPreviewInfo);
    /**
     * The result is untyped, so receivers must check its runtime type before use.
     */
    public void onSuccess(Object result);
}
