/*
 * Declares an empty class with no fields or methods.
 */
package com.sybefen.plugin.trainhelper.beans;

public class FSNetDiskPermissions{
}
