package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;

/**
 * favorCountl keeps its name as written; any JSON key follows that name.
 */
public class CourserVO implements Serializable {
    public String cover; // 封面
    public boolean favorited; // 是否收藏，true：收藏，false：未收藏
    public int favorCountl; // 关注人数
    public int id;  // 课程id
    public boolean approved; // 是否批准，true：批准，false：未批准
    public int approveCount; // 批准人数
    public String name; // 课程名称
    public int learnedUserCount;  //已学习
    public boolean showVideo; // 是不是直播
}
