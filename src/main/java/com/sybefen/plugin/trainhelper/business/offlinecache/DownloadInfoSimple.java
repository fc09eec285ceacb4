/*
 * Plain holder pairing a download task key and URL with the courseware it belongs to.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache;

import com.sybefen.plugin.trainhelper.beans.CoursewareVo;

public class DownloadInfoSimple {
    public String taskKey;
    public String url;
    public CoursewareVo courseware;

    public DownloadInfoSimple(String taskKey, String url, CoursewareVo courseware) {
        this.taskKey = taskKey;
        this.url = url;
        this.courseware = courseware;
    }
}
