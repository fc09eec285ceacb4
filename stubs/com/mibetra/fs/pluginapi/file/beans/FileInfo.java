// Stand-in for the host's local file bean (com.mibetra.fs.pluginapi.file.beans); plug-in's callers only.
package com.mibetra.fs.pluginapi.file.beans;

import java.io.Serializable;

public class FileInfo implements Serializable {
    public String Path;
    public String localName;
    public long Size;
    public long lastModified;
    public boolean isSelect;
}
