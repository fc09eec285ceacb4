/*
 * Wraps a single string in a mutable public field.
 */
package com.sybefen.plugin.trainhelper.beans;

public class StringWrap {
    public String value;
}
