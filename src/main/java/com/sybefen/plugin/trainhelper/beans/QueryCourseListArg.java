/*
 * Argument for a course list query: type and channel filters, page number and size, and a keyword.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.sybefen.lib.pay.bean.arg.Arg;

public class QueryCourseListArg extends Arg{
    public int courseType;
    public int channelId;
    public int pageNo;
    public int pageSize;
    public String keyword;
}
