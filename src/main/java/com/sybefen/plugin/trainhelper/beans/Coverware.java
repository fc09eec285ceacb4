package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 课程封面
 */
public class Coverware implements Serializable{
    //该封面ID
    @JSONField(name = "M1")
    public String coverId;

    //封面路径
    @JSONField(name = "M2")
    public String path;

    //封面来源类型
    @JSONField(name = "M3")
    public int type;
}
