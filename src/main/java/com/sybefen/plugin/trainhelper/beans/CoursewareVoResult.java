/*
 * Response wrapping one courseware record, with error state inherited from CommonResult.
 */
package com.sybefen.plugin.trainhelper.beans;

public class CoursewareVoResult extends CommonResult {
    public CoursewareVo courseware;
}
