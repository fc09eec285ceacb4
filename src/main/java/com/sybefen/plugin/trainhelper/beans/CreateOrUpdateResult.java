/*
 * Response carrying one integer id, with error state inherited from CommonResult.
 */
package com.sybefen.plugin.trainhelper.beans;

public class CreateOrUpdateResult extends CommonResult {
    public int id;
}
