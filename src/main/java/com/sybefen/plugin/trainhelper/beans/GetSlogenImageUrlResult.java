/*
 * Adds a single url string to the fields inherited from CommonResult.
 */
package com.sybefen.plugin.trainhelper.beans;

public class GetSlogenImageUrlResult extends CommonResult {

	public String url;
	
}
