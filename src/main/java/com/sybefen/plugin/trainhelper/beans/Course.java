/*
 * Describes one course as fastjson decodes it from keys M1 to M24, with M16 to M18 and M23 left
 * unmapped. It also defines the integer codes that the status, learningStatus, mediaType and
 * docType fields are compared against. The annotated constructor takes one parameter per mapped
 * key, and the no-argument one leaves every field at its default. Equality and hashing use only
 * courseId, so sets and maps treat two records with the same id as one course whatever their other
 * fields hold.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The learning-status codes and the publish-status codes overlap: 5 is both LEARNING_STATUS_PASSED
 * and STATUS_LEARNED, so check a value against the set that matches the field it came from. A
 * course whose mediaType was never set holds 0, which is MEDIA_TYPE_VIDEO_DEFAULT, not
 * MEDIA_TYPE_INVALID.
 */
public class Course implements Serializable {
    /**
     * 已学习
     */
    public static final int LEARNING_STATUS_LEARNED = 3;

    /**
     * 学习通过
     */
    public static final int LEARNING_STATUS_PASSED = 5;
    /**
     * 未初始化
     */
    public static final int MEDIA_TYPE_INVALID = -1;
    /**
     * 视频
     */
    public static final int MEDIA_TYPE_VIDEO_DEFAULT = 0;
    /**
     * 视频,需要点播等
     */
    public static final int MEDIA_TYPE_VIDEO = 1;
    /**
     * 文档
     */
    public static final int MEDIA_TYPE_DOC = 2;

    /**
     * 外链
     */
    public static final int MEDIA_TYPE_EXTERNAL = 3;

    /**
     * 所有资源类型
     */
    public static final int MEDIA_TYPE_ALL = 99;

    /**
     * pdf 文件类型
     */
    public static final int DOC_TYPE_PDF = 1;
    /**
     * ppt 文件类型
     */
    public static final int DOC_TYPE_PPT = 2;
    /**
     * pptx 文件类型
     */
    public static final int DOC_TYPE_PPTX = 3;
    /**
     * doc 文件类型
     */
    public static final int DOC_TYPE_DOC = 4;
    /**
     * docx 文件类型
     */
    public static final int DOC_TYPE_DOCX = 5;


    /**
     * 未发布（草稿状态）
     */
    public static final int STATUS_NO_STATUS = 0;
    /**
     * 发布成功状态
     */
    public static final int STATUS_PUBLISH_SUCCESS = 1;
    /**
     * 发布中状态
     */
    public static final int STATUS_PUBLISHING = 2;
    /**
     * 发布失败状态
     */
    public static final int STATUS_PUBLISH_FAILED = 3;
    /**
     * 进行中状态
     */
    public static final int STATUS_LEARNING = 4;
    /**
     * 已完成状态
     */
    public static final int STATUS_LEARNED = 5;
    /**
     * 待考试
     */
    public static final int STATUS_NEED_EXAM = 6;
    /**
     * 考试完成
     */
    public static final int STATUS_EXAM_PASSED = 7;


    /**
     * 课程id
     */
    @JSONField(name = "M1")
    public String courseId;
    /**
     * 课程名字
     */
    @JSONField(name = "M2")
    public String courseName;
    /**
     * 封面
     */
    @JSONField(name = "M3")
    public String cover;
    /**
     * 简介
     */
    @JSONField(name = "M4")
    public String profile;

    /**
     * 讲师
     */
    @JSONField(name = "M5")
    public ArrayList<String> lecturerName;

    /**
     * 课程状态
     */
    @JSONField(name = "M6")
    public int status;

    /**
     * 统计已审批
     */
    @JSONField(name = "M7")
    public int approvedCount;

    /**
     * 统计已学习
     */
    @JSONField(name = "M8")
    public int learnedCount;

    /**
     * 统计已收藏
     */
    @JSONField(name = "M9")
    public int storedCount;
    /**
     * 统计已通过
     */
    @JSONField(name = "M10")
    public int passedCount;
    /**
     * 收藏
     */
    @JSONField(name = "M11")
    public boolean isStored;
    /**
     * 审批
     */
    @JSONField(name = "M12")
    public boolean isApproved;
    /**
     * 创建者id
     */
    @JSONField(name = "M13")
    public String creatorId;
    /**
     * 考试id
     */
    @JSONField(name = "M14")
    public String examId;
    /**
     * 课程时间戳
     */
    @JSONField(name = "M15")
    public long dateTime;

    /**
     * 课程学习状态
     */
    @JSONField(name = "M19")
    public int learningStatus;
    /**
     * 云文件Path
     */
    @JSONField(name = "M20")
    public String nPath;
    /**
     * 媒体类型
     */
    @JSONField(name = "M21")
    public int mediaType;

    /**
     * 文件类型
     */
    @JSONField(name = "M22")
    public int docType;

    /**
     * 课程封面
     */
    @JSONField(name = "M24")
    public Coverware coverware;


    /**
     * Each parameter key must equal its field key for decoding to fill that field. The nested
     * coverware object is decoded from its own M1 to M3 keys.
     */
    @JSONCreator
    public Course(@JSONField(name = "M1") String courseId,
                  @JSONField(name = "M2") String courseName,
                  @JSONField(name = "M3") String cover,
                  @JSONField(name = "M4") String profile,
                  @JSONField(name = "M5") ArrayList<String> lecturerName,
                  @JSONField(name = "M6") int status,
                  @JSONField(name = "M7") int approvedCount,
                  @JSONField(name = "M8") int learnedCount,
                  @JSONField(name = "M9") int storedCount,
                  @JSONField(name = "M10") int passedCount,
                  @JSONField(name = "M11") boolean isStored,
                  @JSONField(name = "M12") boolean isApproved,
                  @JSONField(name = "M13") String creatorId,
                  @JSONField(name = "M14") String examId,
                  @JSONField(name = "M15") long dateTime,
                  @JSONField(name = "M19") int learningStatus,
                  @JSONField(name = "M20") String nPath,
                  @JSONField(name = "M21") int mediaType,
                  @JSONField(name = "M22") int docType,
                  @JSONField(name = "M24") Coverware coverware) {
        this.courseId = courseId;
        this.courseName = courseName;
        this.cover = cover;
        this.profile = profile;
        this.lecturerName = lecturerName;
        this.status = status;
        this.approvedCount = approvedCount;
        this.learnedCount = learnedCount;
        this.storedCount = storedCount;
        this.passedCount = passedCount;
        this.isStored = isStored;
        this.isApproved = isApproved;
        this.creatorId = creatorId;
        this.examId = examId;
        this.dateTime = dateTime;
        this.learningStatus = learningStatus;
        this.nPath = nPath;
        this.mediaType = mediaType;
        this.docType = docType;
        this.coverware = coverware;
    }

    /**
     * Leaves every number at 0, every reference at null and both flags false.
     */
    public Course() {
    }

    /**
     * Starts with Object's class name and hex identity hash, for example
     * …beans.Course@1b6d3586--courseId[42]courseName[Intro], so two equal courses still print
     * differently.
     */
    @Override
    public String toString() {
        return super.toString() +
                "--courseId[" + courseId + "]" +
                "courseName[" + courseName + "]";
    }

    /**
     * 课程id相同为同一个
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means an instance of a subclass never equals a plain Course, even
        // when the ids match.
        if (o == null || getClass() != o.getClass()) return false;

        Course course = (Course) o;

        // Only the id decides, so copies with different progress or counts compare equal. Adding a
        // fresher copy to a set that already holds the old one keeps the old one.
        return courseId.equals(course.courseId);

    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal courses land in the same hash bucket.
        return courseId.hashCode();
    }

}
