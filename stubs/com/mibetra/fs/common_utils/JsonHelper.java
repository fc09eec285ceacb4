// Stand-in for the host app's JSON helper (com.mibetra.fs.common_utils) over fastjson; plug-in's callers only.
package com.mibetra.fs.common_utils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

public class JsonHelper {

    /** Parses json into clazz; a malformed text is reported as IOException. */
    public static <T> T fromJsonString(String json, Class<T> clazz) throws IOException {
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
