package com.sybefen.plugin.trainhelper.beans;

import java.util.List;

/**
 * Request body for creating or updating a material; createOrUpdateResource sends each field under
 * its name.
 */
public class CreateOrUpdateArg {
    public String name;
    public String token; // token of the chunked upload
    public List<Integer> managerIds;
    public int type; // 1 video/audio, 2 document, 3 link
    public long size;
    public String docType;
    public String path; // 文档路径或链接
    public String tmpPath;
    public int supply;
    public int isPay;
}
