/*
 * Holds one list row for course content. It has display fields (image, name, left texts and right
 * text), a selection flag, a download link, and progress as bytes downloaded against total size.
 * fastjson reads and writes each field under a single letter from a to l.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class DataBean implements Serializable {
    @JSONField(name = "a")
    public String id;
    @JSONField(name = "b")
    public String imgUrl;
    @JSONField(name = "c")
    public String courseName;
    @JSONField(name = "d")
    public List<String> leftText;
    @JSONField(name = "e")
    public String rightText;
    /**
     * Key g sits among the download keys f, h and i, so letter order does not follow field order;
     * note that downloadedLength is i and totalLength is h.
     */
    @JSONField(name = "g")
    public boolean isCheck;
    /**
     * 下载链接
     */
    @JSONField(name = "f")
    public String downloadUrl;
    /**
     * 已下载大小
     */
    @JSONField(name = "i")
    public long downloadedLength;
    /**
     * 总大小
     */
    @JSONField(name = "h")
    public long totalLength;
    /**
     * 课件id
     */
    @JSONField(name = "j")
    public String courseId;
    /**
     * 上传下载路径
     */
    @JSONField(name = "k")
    public String aPath;
    /**
     * 是否是 任务列表的离线缓存
     */
    @JSONField(name = "l")
    public boolean isFromTask;


    /**
     * Accessors exist only for the first seven fields. The progress, course id, path and task
     * fields are read and written directly.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public List<String> getLeftText() {
        return leftText;
    }

    public void setLeftText(List<String> leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    /**
     * These follow boolean bean naming, so the property they expose is check.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
