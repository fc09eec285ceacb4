/*
 * Carries a course's name, profile, outer and inner cover URLs in web and mobile forms, outer and
 * inner course URLs, and its ShareButton list.
 */
package com.sybefen.plugin.trainhelper.beans;

import java.util.ArrayList;

public class GetShareResult extends CommonResult {

    public String courseName;
    public String courseProfile;
    public String coverOuterWebUrl;//课程封面
    public String coverOuterMobUrl;
    public String coverInnerWebUrl;
    public String coverInnerMobUrl;
    public String courseOuterUrl;
    public String courseInnerUrl;
    public ArrayList<ShareButton> shareButtonList;
}
