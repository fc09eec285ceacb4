/*
 * Exposes one static native call that turns a raw PCM file into an MP3 file, given channel count
 * and sample rate.
 */
package com.sybefen.plugin.trainhelper.business.material.audio.encoding;

public class MP3Encoder {
    public static native void convertPCM2MP3(String pcmPath, String mp3StorePath, int channelNum,
            int sampleRate);
}
