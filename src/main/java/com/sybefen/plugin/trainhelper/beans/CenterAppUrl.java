/*
 * Holds one URL that fastjson reads and writes under key M1 through the annotated getter and
 * setter rather than through the private field.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用于获取中心应用URL
 */
public class CenterAppUrl {

    private String appUrl;

    @JSONField(name = "M1")
    public String getAppUrl() {
        return appUrl;
    }

    @JSONField(name = "M1")
    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    @Override
    public String toString() {
        return "CenterAppUrl{" +
                "mAppUrl='" + appUrl + '\'' +
                '}';
    }
}
