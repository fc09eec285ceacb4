/*
 * A course-catalog filter tag that is stored as JSON under the short keys a, b, d and e. The
 * fields marked as neither serialized nor deserialized hold runtime-only state: top display, the
 * owning list fragment and the last update time. Equality is decided by the catalog alone.
 */
package com.sybefen.plugin.trainhelper.components;

import com.alibaba.fastjson.annotation.JSONField;
import com.sybefen.plugin.trainhelper.beans.Catalog;
import com.sybefen.plugin.trainhelper.business.courselist.TrainHelperCourseListFragment;

public class FeedFilterTag {
    @JSONField(name = "b")
    public Catalog catalog;
    @JSONField(name = "a")
    public String name;
    @JSONField(name = "d")
    public boolean isSelected;     //是否在选中的标签中

    @JSONField(name = "e")
    public int sortWeight;          //排序权重

    /**
     * 是否在顶部展示
     */
    @JSONField(serialize = false,deserialize = false)
    public boolean isCurShow;

    @JSONField(serialize = false, deserialize = false)
    public TrainHelperCourseListFragment fragment;

    @JSONField(serialize = false, deserialize = false)
    public long lastupdatetime ;


    /**
     * Name, selection and weight are ignored: two tags are equal when their catalogs are equal or
     * both null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        FeedFilterTag that = (FeedFilterTag) o;

        if (catalog != null)
            return catalog.equals(that.catalog);
        else
            return that.catalog == null;
    }

    public FeedFilterTag() {
    }
}
