/*
 * Thin wrapper over RequestCache's asynchronous get and put that tags every entry with the fixed
 * name "TrainHelperCache". Callers pass only the key and params, plus either the result class and
 * a callback, or the value to store.
 */
package com.sybefen.plugin.trainhelper.cache;

import com.sybefen.lib.pay.bean.arg.IArg;
import com.sybefen.lib.pay.cache.RequestCache;

import java.io.Serializable;

public class TrainHelperCache {
    public static <T> void getCached(String key, IArg params, Class<T> clazz, RequestCache.Callback<T> callback){
        RequestCache.getAsync(key, params, clazz, callback, "TrainHelperCache");
    }

    public static void putCached(String key, IArg params, Serializable cache){
        RequestCache.putAsync(key, params, cache, "TrainHelperCache");
    }
}
