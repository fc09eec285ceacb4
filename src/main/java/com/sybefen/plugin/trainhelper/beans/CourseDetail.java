package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;

/**
 * Course detail response, carrying the CommonResult error fields.
 */
public class CourseDetail extends CommonResult implements Serializable {
    public int id; // 课程ID
    public String name; // 课程名称
    public String profile; // 简介
    /**
     * shareType values: 0 download, 1 preview, 2 both.
     */
    public int shareType; // 0，可以下载 1，可以预览 2，可以下载和预览
    public CoverVo cover; // 封面课件
    public CoursewareVo lastCourseware; // 最后学习课件
    public boolean hasOfflineCache; // 是否有可供使用的离线缓存
}
