/*
 * Lets an implementer report whether it handled the back key.
 */
package com.sybefen.plugin.trainhelper.interfaces;

/**
 * @desc back键监听回调接口，用于拦截处理back键事件。
 */
public interface BackPressedListener {
    boolean onBackPressed();
}
