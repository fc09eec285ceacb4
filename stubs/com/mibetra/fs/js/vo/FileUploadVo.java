// Stand-in for the host's upload item bean (com.mibetra.fs.js.vo); plug-in's callers only.
package com.mibetra.fs.js.vo;

public class FileUploadVo {
    public String id;
    public String path;
    public String name;
}
