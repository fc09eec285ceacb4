// Stand-in for the host's document preview bean (com.fs.beans); plug-in's callers only.
package com.fs.beans.beans;

import java.io.Serializable;

public class DocumentPreviewInfo implements Serializable {
    public int pageCount;

    @Override
    public String toString() {
        return "DocumentPreviewInfo{pageCount=" + pageCount + "}";
    }
}
