package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;

/**
 * 课件
 */
public class CoursewareVo implements Serializable {
    public int id; // 课件ID
    public String name; // 名称
    public int length; // 时长
    public int resourceType; // 资源类型
    public String cover; // 封面
    public String path; // 路径
    public String courseName; // 课程名称
    public int courseId;// 课程id
    public int sequence; // 序列号
    /**
     * status values: 0 is main line, 1 is update.
     */
    public int status; // 发布状态 0、主线 1更新
    public int resourceId; // 素材ID
    public long size; // 文件大小
    /**
     * A value of -1 means the resource is not a video.
     */
    public String ldURL; // 视频地址，-1-非视频地址
    public String hdURL; // 高清视频地址
    public int standard; // 0-SD,1-HD
    /**
     * Progress range is 0 to 100.
     */
    public int progress; // 学习进度 0-100
    /**
     * Source values: 0 is local, 1, 3 and 10 are other sources.
     */
    public int sourceType = 0; // 资源类型0表示手机或电脑本地资源 1表示V卷资源 3表示随行课堂资源 10表示CRM资源
    public String EA = ""; // 不要删
    public boolean isCheck; // 是否被选中
    public int offlineCache;//0-没有 非0-有缓存
    public int cacheState; //缓存状态 0-完全缓存 1-部分缓存
    public int antiCheat;
    public String key = "";
    public int buddyCount = 1;//协同员工


    /**
     * 前端约定三种类型:(音/视频)、其它文档、(H5)外链
     */
    public enum ResourceType {
        // 音/视频
        MEDIA(1),
        // 其它文档， 不支持播放需要打开的文件类型
        DOC(2),
        // (H5)外链
        EXTERNAL_LINK(3);

        /**
         * Numeric code that resourceType is compared with.
         */
        public int mValue;

        ResourceType(int value) {
            mValue = value;
        }
    }

    public int trainType = 0; //训练营扩展信息使，不要删 客户端属性 1表示训练营课件
    public String extendParamsMap = ""; // 不要删, 1允许下载，2允许预览
}
