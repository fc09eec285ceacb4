package com.sybefen.plugin.trainhelper.beans;

import java.util.List;

/**
 * Request body for creating or updating a material; createOrUpdateResource sends each field under
 * the name in its comment.
 */
public class CreateOrUpdateArg {
    public String title; // name
    public String description; // token of the chunked upload
    public List<Integer> channelIds; // managerIds
    public int type; // 1 video/audio, 2 document, 3 link
    public long dateTime; // size
    public String cover; // docType
    public String path; // 文档路径或链接
    public String profile; // tmpPath
    public int sourceType; // supply
    public int status; // isPay
}
