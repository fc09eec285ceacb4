package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;

/**
 * Cover with three path qualities: hd, md and ld.
 */
public class CoverVo implements Serializable {
    public int id; // 封面ID
    public String title; // 标题
    public String hdPath; // 高清封面路径
    public String ldPath; // 标清封面路径
    public String mdPath; // 中等质量封面路径
    public int size; // 大小
    public String ext; // 扩展名
    public int type; // 封面来源类型
}
