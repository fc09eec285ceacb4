/*
 * Plain serializable channel record that links to its parent through parentId; childCount starts
 * at 0.
 */
package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;

public class CourseChannelVO implements Serializable {
    public int childCount = 0;// 0-1级 1-2级 -1-3级
    public int id;
    public String name;
    public int parentId;
    public int publicCourseChannelId;
}
