/*
 * Adds a single task count to the fields inherited from CommonResult.
 */
package com.sybefen.plugin.trainhelper.beans;

public class GetTaskNumResult extends CommonResult {

	public int count;//任务数量
}
