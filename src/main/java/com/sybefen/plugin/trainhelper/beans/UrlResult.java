package com.sybefen.plugin.trainhelper.beans;

/**
 * Result that carries only a url beyond the common fields.
 */
public class UrlResult extends CommonResult {
    public String url;
}
