package com.sybefen.plugin.trainhelper.beans;

import java.util.List;

/**
 * Request body for creating or updating a course.
 */
public class CreateOrUpdateArg {
    public String title;
    public String description;
    public List<Integer> channelIds;
    public int type; // 作用对象
    public long dateTime;
    public String cover; // 封面
    public String path; // 封面路径
    public String profile; // 简介
    public int sourceType; // 来源类型
    public int status;
}
