// Stand-in for the host's audio player helper (com.mibetra.fs.js.utils) over android.media.MediaPlayer;
// plug-in's callers only.
package com.mibetra.fs.js.utils;

import android.media.MediaPlayer;
import android.util.Log;

public class MediaPlayerHelper {
    private static MediaPlayer sPlayer;
    private static String sPath;
    private static boolean sPrepared;

    /** Plays the file from the start, or resumes it when it is the paused current one. */
    public static synchronized void playAudio(String path, MediaPlayer.OnCompletionListener listener) {
        if (sPlayer != null && sPrepared && path.equals(sPath) && !sPlayer.isPlaying()
                && sPlayer.getCurrentPosition() > 0) {
            sPlayer.start();
            return;
        }
        if (sPlayer == null) {
            sPlayer = new MediaPlayer();
        } else {
            sPlayer.reset();
        }
        sPrepared = false;
        sPath = path;
        try {
            sPlayer.setDataSource(path);
            sPlayer.setOnCompletionListener(listener);
            sPlayer.prepare();
            sPrepared = true;
            sPlayer.start();
        } catch (Exception e) {
            Log.w("MediaPlayerHelper", "cannot play " + path, e);
            sPlayer.reset();
            sPath = null;
        }
    }

    public static synchronized void pauseAudio() {
        if (sPlayer != null && sPrepared && sPlayer.isPlaying()) {
            sPlayer.pause();
        }
    }

    public static synchronized void stopAudio() {
        if (sPlayer != null && sPrepared) {
            sPlayer.stop();
            sPrepared = false;
            sPath = null;
        }
    }

    public static synchronized void release() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
            sPrepared = false;
            sPath = null;
        }
    }
}
