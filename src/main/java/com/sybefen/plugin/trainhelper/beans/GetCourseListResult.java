/*
 * Holds one page of course results: page size, page number and total count alongside the CourserVO
 * list, plus the fields inherited from CommonResult.
 */
package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCourseListResult extends CommonResult implements Serializable {

    public int pageSize;

    public int pageNo;

    public int totalCount;

    public ArrayList<CourserVO> result;// 返回值

}
