// Stand-in for the host's attachment bean (com.mibetra.fs.pluginapi.crm.old_beans); plug-in's callers only.
package com.mibetra.fs.pluginapi.crm.old_beans;

import java.io.Serializable;

public class FeedAttachEntity implements Serializable {
    public String attachPath;
    public String attachName;
    public int attachSize;
    public boolean canPreview;
    public int previewFormat;
}
