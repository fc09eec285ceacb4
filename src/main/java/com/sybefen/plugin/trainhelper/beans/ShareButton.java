/*
 * A common result that also carries an action name.
 */
package com.sybefen.plugin.trainhelper.beans;

public class ShareButton extends CommonResult {
    public String actionName;
}
