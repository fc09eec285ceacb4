// Stand-in for the player SDK's play list entry (com.tencent.qcload.playersdk.util); plug-in's callers only.
package com.tencent.qcload.playersdk.util;

public class VideoInfo {

    public enum VideoType {
        MP4
    }

    public String description;
    public VideoType type;
    /** Address or local path of the video. */
    public String url;
}
