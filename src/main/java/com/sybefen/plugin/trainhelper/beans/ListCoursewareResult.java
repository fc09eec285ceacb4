/*
 * Adds a list of courseware entries to the common result fields.
 */
package com.sybefen.plugin.trainhelper.beans;

import java.util.List;

public class ListCoursewareResult extends CommonResult {
	public List<CoursewareVo> coursewares;
}
