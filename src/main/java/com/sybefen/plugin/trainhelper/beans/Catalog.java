/*
 * Names a course category by label id and display name, decoded by fastjson from keys M1 and M2,
 * and provides four shared predefined categories. Equality and hashing depend on the label id
 * only.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 分类
 */
public class Catalog {
    public static final Catalog all = new Catalog("all", "全部课程");
    public static final Catalog publicCourse = new Catalog("publicCourse", "云帆公开课");
    public static final Catalog learnUse = new Catalog("learnUse", "会用云帆");
    /**
     * Its id is default, so a decoded category with label id default equals this constant.
     */
    public static final Catalog uncategorized = new Catalog("default", "未分类");

    /**
     * 标签ID
     */
    @JSONField(name = "M1")
    public String labelId;

    /**
     * 标签名字
     */
    @JSONField(name = "M2")
    public String labelName;


    @JSONCreator
    public Catalog(@JSONField(name = "M1") String labelId,
                   @JSONField(name = "M2") String labelName) {
        this.labelId = labelId;
        this.labelName = labelName;
    }

    /**
     * 标签ID相同即为同一类别
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Catalog catalog = (Catalog) o;

        // The name is ignored, and two catalogs whose ids are both null are equal.
        return labelId != null ? labelId.equals(catalog.labelId) : catalog.labelId == null;

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals.
        return labelId != null ? labelId.hashCode() : 0;
    }
}
