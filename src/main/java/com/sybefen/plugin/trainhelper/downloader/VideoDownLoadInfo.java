/*
 * Empty class for video download details; it has no fields or methods.
 */
package com.sybefen.plugin.trainhelper.downloader;

public class VideoDownLoadInfo {

}
