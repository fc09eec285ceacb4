/*
 * Decodes one status under key M1 through its only constructor, which overwrites the initial value
 * 1.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

public class DeleteVideoResult {
    @JSONField(name = "M1")
    public int status = 1;

    @JSONCreator
    public DeleteVideoResult(@JSONField(name = "M1") int status) {
        this.status = status;
    }
}
