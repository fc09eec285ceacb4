/*
 * A common result extended with a single integer id field.
 */
package com.sybefen.plugin.trainhelper.beans;

public class SyncStatusResult extends CommonResult {
    public int id;
}
