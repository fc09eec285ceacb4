/*
 * Records about 1.5 s of a synthetic tone through Robolectric's audio-record shadow. It then
 * checks that the recording screen lists one MP3 file, and that a long press returns it as a
 * one-element `FileInfo` list with result code 2. The file must have a matching size and start
 * with an MPEG frame sync.
 */
package com.sybefen.plugin.trainhelper.business.material.audio.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.mibetra.fs.pluginapi.file.beans.FileInfo;
import com.sybefen.plugin.trainhelper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * A short recording becomes an MP3 (the native encoder over LAME) that a long press hands back.
 * The only test that loads the native libraries: a JVM binds them to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperAudioRecordActivityTest {

    /**
     * The audio source is static in the shadow, so it is cleared after the test or a later test
     * would read this tone.
     */
    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingBecomesMp3HandedBack() throws Exception {
        // the microphone: a 440 Hz tone, 16-bit mono at 44100 Hz, delivered in real time (100 ms a read)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Kept across reads so the sine wave stays continuous from one buffer to the next.
            private long sample;

            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // 8820 bytes is 100 ms of 16-bit mono at 44100 Hz (4410 samples × 2 bytes); `& ~1`
                // keeps the count even so no sample is split.
                int n = Math.min(size, 8820) & ~1;
                for (int i = 0; i < n; i += 2, sample++) {
                    // An amplitude of 8000 stays well inside the 16-bit range of ±32767.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                    // Little-endian PCM: the low byte first, then the high byte.
                    buf[offset + i] = (byte) v;
                    buf[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // Sleeping paces reads to real time, so 1.5 s of recording yields about 1.5 s
                    // of audio.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupted read returns zero bytes.
                    return 0;
                }
                return n;
            }
        });
        TrainHelperAudioRecordActivity activity =
                Robolectric.buildActivity(TrainHelperAudioRecordActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView_record_files);

        activity.findViewById(R.id.button_record_action).performClick();
        // The main looper is pumped while recording, so the screen's timers and callbacks run.
        idle(1500);
        activity.findViewById(R.id.button_finish_action).performClick();
        // Encoding finishes after the stop button, so the test polls the list for up to 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertEquals(1, list.getAdapter().getCount());

        // The long press on row 0 is the hand-back; row and id are 0 since the list holds exactly
        // one file.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        @SuppressWarnings("unchecked")
        List<FileInfo> files = (List<FileInfo>) result.getSerializableExtra("fileinfo_key");
        assertEquals(1, files.size());
        File mp3 = new File(files.get(0).Path);
        assertTrue(mp3.getName().endsWith(".mp3"));
        // The reported size must equal the bytes on disk, so the file was complete when handed
        // back.
        assertEquals(mp3.length(), files.get(0).Size);
        // about 1.5 s at 128 kbit/s: well over a few frames of 417 bytes
        assertTrue("mp3 size " + mp3.length(), mp3.length() > 4 * 417);
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(mp3)) {
            assertEquals(2, in.read(head));
        }
        // MPEG audio frame sync: eleven set bits
        assertEquals(0xFF, head[0] & 0xFF);
        // The second byte's top three bits complete the eleven sync bits begun by `0xFF`.
        assertEquals(0xE0, head[1] & 0xE0);
    }

    /**
     * A do-while, so the looper is drained at least once even for 0 ms; it then repeats every 20
     * ms until the time is up.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
