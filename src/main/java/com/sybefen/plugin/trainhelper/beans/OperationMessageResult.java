/*
 * A common result carrying a URL; TrainhelperOperationController shows a web dialog only when that
 * URL is non-empty.
 */
package com.sybefen.plugin.trainhelper.beans;

public class OperationMessageResult extends CommonResult {
    public String url;
}
