/*
 * Holds one network-disk entry, either a file or a folder, as public fields set directly by
 * callers. It is Serializable, and the fixed serialVersionUID keeps its serialized form stable
 * while its fields stay compatible.
 */
package com.sybefen.plugin.trainhelper.beans;

import android.text.TextUtils;

import java.io.Serializable;

public class FSNetDiskFileInfoItem implements Serializable {
	
	private static final long serialVersionUID = -8603494006710354937L;

	// ID
	public String id;

	// 父文件夹ID
	public String parentId;

	// 名称
	public String name;
	
	// 文件夹文件数量
	public int fileNum;
	
	// 子文件夹数量
	public int folderNum;
	
	// 存储路径
	public String filePath;
	
	// 文件扩展名
	public String ext;

	// 文件属性
	public int FileProperty;

	// 创建人ID

	public int creatorId;
	
	// 文件token
	public String FileToken;

	// 更新时间/创建时间
	public String date;

	// 阅读人数
	public int readCount;

	// 是否是文件夹
	public boolean isFolder;

	public boolean isFooter;
	
	// 是否是根目录
	public boolean isRoot;	

	// 分类
	public int category;

	// 能否预览
	public boolean canPreview;
	
	// 文件大小
	public long size;
		
    // 权限，默认为3
    public int permission=3;

    // 是否是共享文件夹
    public boolean isSharedFolder;
    
    public String getFileNameWithExt(){
        // For name "report" and ext "pdf" this yields "report.pdf"; a null or empty ext gives just
        // the name with no trailing dot, and a null name becomes the text "null".
        return name + (TextUtils.isEmpty(ext) ? "" : ("." + ext));
    }
    
}
