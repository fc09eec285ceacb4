/*
 * Holds one attachment record (ids, storage path, size, file name, uploader id and name, creation
 * time, document and preview formats and a preview flag), mapped by fastjson to the single-letter
 * JSON keys a to i and x to z. Decoding goes through the annotated constructor, whose parameter
 * keys repeat the field keys. The no-argument constructor lets code fill the public fields
 * directly.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class AFeedAttachEntity implements Serializable {

    /**
     * Fixed so that instances written with Java serialization can still be read after the class is
     * recompiled.
     */
    private static final long serialVersionUID = -817462180123621306L;

    @JSONField(name = "a")
    public int attachID;;
    @JSONField(name = "b")
    public int dataID;
    @JSONField(name = "c")
    public int source;
    @JSONField(name = "d")
    public String attachPath;
    @JSONField(name = "e")
    public int attachSize;
    @JSONField(name = "f")
    public String attachName;
    @JSONField(name = "g")
    public int employeeID;
    @JSONField(name = "h")
    public String employeeName;
    @JSONField(name = "i")
    public Date createTime;
    @JSONField(name = "x")
    public int documentFormat;
    @JSONField(name = "y")
    public int previewFormat;
    @JSONField(name = "z")
    public boolean canPreview;

    /**
     * Each parameter's key must equal its field's key, or decoding leaves that field at its
     * default.
     */
    @JSONCreator
    public AFeedAttachEntity(@JSONField(name = "a")int attachID,
                             @JSONField(name = "b")int dataID,
                             @JSONField(name = "c")int source,
                             @JSONField(name = "d")String attachPath,
                             @JSONField(name = "e")int attachSize,
                             @JSONField(name = "f")String attachName,
                             @JSONField(name = "g")int employeeID,
                             @JSONField(name = "h")String employeeName,
                             @JSONField(name = "i")Date createTime,
                             @JSONField(name = "x")int documentFormat,
                             @JSONField(name = "y")int previewFormat,
                             @JSONField(name = "z")boolean canPreview){
        this.attachID = attachID; this.dataID = dataID; this.source = source;
        this.attachPath = attachPath; this.attachSize = attachSize;
        this.attachName = attachName;
        this.employeeID = employeeID; this.employeeName = employeeName;
        this.createTime = createTime;
        this.documentFormat = documentFormat;
        this.previewFormat = previewFormat;
        this.canPreview = canPreview;
    }

    /**
     * Leaves every number at 0, every reference at null and canPreview false.
     */
    public AFeedAttachEntity(){

    }

}
