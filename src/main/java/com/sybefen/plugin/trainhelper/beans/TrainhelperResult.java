/*
 * A common result whose data field holds a JSON string, which toBean decodes into a class the
 * caller chooses.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.mibetra.fs.common_utils.JsonHelper;
import com.sybefen.fxlog.FCLog;

import java.io.IOException;
import java.io.Serializable;

public class TrainhelperResult extends CommonResult implements Serializable{

	public String data;

	/**
	 * Logs the raw JSON first; on an IOException it logs the message and returns null, so callers
	 * must check the result for null.
	 */
	public <T> T toBean(Class<T> clazz) {
		try {
			FCLog.d("HttpUtils", "toBean json: " + data);
			return JsonHelper.fromJsonString(data, clazz);
		} catch (IOException e) {
			e.printStackTrace();
			FCLog.e("HttpUtils", "toBean error" + e.getLocalizedMessage());
			return null;
		}
	}
}
