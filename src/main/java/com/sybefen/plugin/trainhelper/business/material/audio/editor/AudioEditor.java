/*
 * Streams an audio file from disk to a listener in fixed-size chunks on the single-thread disk
 * pool. Callers set the path and listener with the chained setters, then call loadAudio. The chunk
 * size is the recorder buffer size taken from AudioRecordManager. cancel sets a flag that the
 * worker checks after each delivered chunk.
 */
package com.sybefen.plugin.trainhelper.business.material.audio.editor;

import android.text.TextUtils;

import com.sybefen.plugin.trainhelper.business.material.audio.recording.AudioRecordManager;
import com.sybefen.plugin.trainhelper.threadmanager.DiskIOThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioEditor {
    private String filePath;
    private AudioLoadListener listener;
    private boolean stopRequested = false;

    public AudioEditor setFilePath(String path) {
        this.filePath = path;
        return this;
    }

    public AudioEditor setListener(AudioLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadAudio() {
        // An empty path or a missing listener makes the call return quietly, and no callback
        // reports it.
        if (TextUtils.isEmpty(filePath) || listener == null) {
            return;
        }
        File f = new File(filePath);
        // A missing file also returns without any callback.
        if (!f.exists()) {
            return;
        }
        // Cleared here so that a cancel from an earlier load does not stop this one at its first
        // chunk.
        stopRequested = false;
        DiskIOThreadPool.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream inputStream = null;
                // Calling getInstance builds the recorder singleton if none exists. A zero size
                // ends the load with no callback.
                int bufSize = AudioRecordManager.getInstance().getBufferSize();
                if (bufSize == 0) {
                    return;
                }
                int len = 0;
                long totalRead = 0;
                byte[] buf = new byte[bufSize];
                try {
                    inputStream = new FileInputStream(f);
                    // buf is reused on every pass, so a listener must copy or consume the bytes
                    // before it returns. The loop ends when read returns -1 at end of file.
                    while ((len = inputStream.read(buf, 0, bufSize)) > 0) {
                        if (listener != null) {
                            totalRead += len;
                            // Only the length of the last read is passed, so the tail of buf
                            // beyond it is not delivered; totalRead carries the running count.
                            listener.onAudioData(buf, len, totalRead);
                        }
                        // The flag is checked only after a chunk is delivered, so one more chunk
                        // can still arrive after cancel.
                        if (stopRequested) {
                            break;
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void cancel() {
        stopRequested = true;
    }

    /**
     * readPos is the running byte total including this chunk; reads of 100 then 60 bytes give 100
     * then 160.
     */
    public interface AudioLoadListener {
        void onAudioData(byte[] buf, int len, long readPos);
    }
}
