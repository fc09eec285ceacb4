/*
 * A Serializable holder with public fields for a course id, cover URL, course name and aPath
 * string.
 */
package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;

public class JSGetOfflineCacheBean implements Serializable{
	public String courseId;
	public String coverUrl;
	public String courseName;
	public String aPath;
}
