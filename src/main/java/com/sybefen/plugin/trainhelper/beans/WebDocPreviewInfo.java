/*
 * A common result with document preview details; pageCount and direction default to zero.
 */
package com.sybefen.plugin.trainhelper.beans;

/**
 * 文档预览相关内容
 */
public class WebDocPreviewInfo extends CommonResult{
	
	public String path;
	
	/**是否可以预览*/
	public boolean canPreview;
	
	/** 总页数*/
	public int pageCount = 0;
	
	public int direction = 0;
	
	public String sg;
}
