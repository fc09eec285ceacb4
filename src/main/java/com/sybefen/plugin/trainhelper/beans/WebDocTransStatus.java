/*
 * A common result whose payload is a list of strings.
 */
package com.sybefen.plugin.trainhelper.beans;

import java.util.ArrayList;

/**
 * 文档预览相关内容
 */
public class WebDocTransStatus extends CommonResult{
	
	public ArrayList<String> list;
	
}
