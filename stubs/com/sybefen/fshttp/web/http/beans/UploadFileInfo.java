// Stand-in for the host app's upload file bean (com.sybefen.fshttp); plug-in's callers only.
package com.sybefen.fshttp.web.http.beans;

public class UploadFileInfo {
    /** Form field name of the file part. */
    public String name;
    public long fileSize;
    public String filePath;
    /** URL-encoded base name. */
    public String fileName;
}
