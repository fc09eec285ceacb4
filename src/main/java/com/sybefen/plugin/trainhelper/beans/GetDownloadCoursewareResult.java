/*
 * Wraps a list of CoursewareVo entries in a Serializable subtype of CommonResult.
 */
package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDownloadCoursewareResult extends CommonResult implements Serializable {
    public ArrayList<CoursewareVo> coursewares;
}
