/*
 * Singleton that captures 16-bit mono PCM from the microphone on its own thread, appends it to a
 * .raw file, reports each chunk to a softly held listener, and on stop passes the raw file to the
 * native MP3 encoder on a pool thread. The usual order is startRecording, which opens the file and
 * starts capture, then stopRecording, which stops capture, closes the file and starts encoding.
 * Encoding reports onRecordStop, then either onRecordSaved with the MP3 path or onRecordFailed.
 * While encoding is true, start, prepare and stopCapture refuse with a toast. The recording flag
 * is shared between the caller and the capture thread.
 */
package com.sybefen.plugin.trainhelper.business.material.audio.recording;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.sybefen.plugin.trainhelper.business.material.audio.AudioUploadContract;
import com.sybefen.plugin.trainhelper.business.material.audio.encoding.MP3Encoder;
import com.sybefen.plugin.trainhelper.threadmanager.DiskIOThreadPool;
import com.sybefen.plugin.trainhelper.utils.AudioRecordUtil;
import com.mibetra.fs.common_utils.ToastUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Vector;

/**
 * <p>
 * 录制音频、编码<br/>
 * 线程：pcm数据在采集线程录制，编码在单独的线程进行
 */
public class AudioRecordManager {

    /**
     * release nulls this, so the next getInstance builds a fresh recorder.
     */
    private static AudioRecordManager instance;
    /**
     * Read by the constructor, getSecondsPerByte and the encoder call.
     */
    public static int sampleRate = 44100;// 44100Hz
    /**
     * Codes passed from encodeToMp3 to notifyResult.
     */
    private static int RESULT_SUCCESS = 0;
    private static int RESULT_FAILURE = 1;

    /**
     * Appended to outputName to form the MP3 path.
     */
    public static String fileExtension = ".mp3";

    /***** 录音相关 ********/
    private DataOutputStream outputStream;
    private AudioRecord audioRecord;
    /**
     * Ten times the platform minimum. AudioEditor also uses it as its read chunk size.
     */
    private int bufferSize = 0;
    private Thread captureThread;
    /**
     * Running count of captured PCM bytes, passed to the listener. It is reset only when the
     * output file is closed, so a stopCapture(false) followed by a resume keeps counting.
     */
    private long recordedBytes = 0;
    private boolean recording = false;
    /**
     * volatile because notifyResult clears it on a pool thread while caller threads read it.
     */
    private volatile boolean encoding = false;
    /****** Listener *******/
    private SoftReference<AudioUploadContract.OnThAudioRecordListerner> listenerRef;
    /***** 文件相关 ********/
    // 原始音频文件的存储路径：
    // 比如xx/yyyy/audio
    // 则pcm文件为：xx/yyyy/audio.raw
    private String fileName = "";
    /**
     * Base path with no extension, set by encodeToMp3.
     */
    private String outputName = "";
    /**
     * Base path returned by createNewAudioPath; rawFilePath is this plus ".raw".
     */
    private String tempBasePath = "";
    private String rawFilePath = "";
    private Vector<String> tempFiles = new Vector<String>();

    /**
     * The AudioRecord is built once per instance, so after release only a new getInstance gives a
     * usable recorder.
     */
    private AudioRecordManager() {
        // 获取每次读取的缓存大小
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) * 10;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public synchronized static AudioRecordManager getInstance() {
        // Lazily creates the single instance; the whole method is synchronized on the class.
        if (null == instance) {
            synchronized (AudioRecordManager.class) {
                instance = new AudioRecordManager();
            }
        }
        return instance;
    }

    public int getBufferSize() {
        // Recomputes the size with the same formula as the constructor if it is still zero.
        if (bufferSize == 0) {
            // 获取每次读取的缓存大小
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT) * 10;
        }
        return bufferSize;
    }

    public float getSecondsPerByte() {
        // 音频录制时，每秒多少字节
        int byteCountPerSec = sampleRate * 2 * 1; // 16bit - 2; 单声道 - 1
        // At 44100 Hz, 2 bytes per sample and 1 channel this is 88200 bytes per second, so each
        // byte is 1/88200 s, about 11.3 microseconds.
        return 1.0f / (byteCountPerSec * 1.0f);
    }

    public void prepareOutputFile(Context context) throws FileNotFoundException {
        // The early returns here and below leave no capture thread running.
        if (audioRecord == null) {
            return;
        }
        if (encoding) {
            ToastUtils.show("\u6b63\u5728\u8f93\u51fa\u5f55\u97f3\u6587\u4ef6");
            return;
        }
        // A file is opened only when none is open, so after stopCapture(false) the capture resumes
        // into the same raw file.
        if (null == outputStream) {
            tempBasePath = AudioRecordUtil.createNewAudioPath(context);
            if (TextUtils.isEmpty(tempBasePath)) {
                ToastUtils.show("\u97f3\u9891\u6587\u4ef6\u521b\u5efa\u5931\u8d25");
                return;
            }
            rawFilePath = tempBasePath + ".raw";
            File audioFile = new File(rawFilePath);
            if (!audioFile.exists()) { // 创建文件
                try {
                    audioFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.show("\u97f3\u9891\u6587\u4ef6\u521b\u5efa\u5931\u8d25");
                    return;
                }
            }
            // Opened in append mode, so bytes already in an existing raw file are kept.
            outputStream = new DataOutputStream(new FileOutputStream(audioFile, true));
        }
        // Runs even when the stream was already open; startCaptureThread stops any earlier thread
        // first.
        startCaptureThread();
    }

    public void stopRecording() throws IOException {
        if (audioRecord == null) {
            return;
        }
        // Closing the file flushes the PCM before the encoder reads it.
        stopCapture(true);
        recording = false;
        // If encoding is already running, stopCapture has already shown the toast and
        // startEncoding returns at once.
        startEncoding();
    }

    /**
     * 停止采集
     *
     * @param _close 是否关闭输出文件
     * @throws IOException
     */
    public void stopCapture(boolean _close) throws IOException {
        // With _close false the file stays open and recordedBytes is kept, so a later
        // prepareOutputFile appends to it.
        if (audioRecord == null) {
            return;
        }
        if (encoding) {
            ToastUtils.show("\u6b63\u5728\u8f93\u51fa\u5f55\u97f3\u6587\u4ef6");
            return;
        }
        // The thread and the recorder are stopped only while recording.
        if (recording) {
            try {
                stopCaptureThread();
                // stop is called only on an initialized recorder.
                if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (outputStream != null) {
            // The flush comes before the optional close so that everything the capture thread
            // wrote reaches the file.
            outputStream.flush();
            if (_close) {
                outputStream.close();
                outputStream = null;
                // The counter is reset so the next file starts counting from zero.
                recordedBytes = 0;
            }
        }
        recording = false;
    }

    public void startRecording(Context context) throws FileNotFoundException {
        if (audioRecord == null) {
            return;
        }
        if (encoding) {
            ToastUtils.show("\u6b63\u5728\u8f93\u51fa\u5f55\u97f3\u6587\u4ef6");
            return;
        }
        // If recording is already on, the open file and capture thread are left as they are.
        if (!recording) {
            prepareOutputFile(context);
        }
        recording = true;
    }

    /**
     * Before encodeToMp3 sets outputName, this returns just the extension.
     */
    public String getOutputPath() { // 转为mp3后的文件名
        return outputName + fileExtension;
    }

    /**
     * Stops capture and frees the recorder, then drops the listener and the singleton. An encode
     * already queued still runs.
     */
    public void release() {
        if (audioRecord != null) {
            if (recording) {
                try {
                    stopCapture(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            stopCaptureThread();
            audioRecord.release();
            audioRecord = null;
            recording = false;
        }

        listenerRef = null;
        instance = null;
    }

    /**
     * 开始采集声音
     */
    private void startCaptureThread() {
        // Stopping first keeps at most one capture thread tied to this instance.
        stopCaptureThread();
        // Set before the thread starts so its loop condition is already true.
        recording = true;
        captureThread = new Thread(recordRunnable);
        captureThread.start();
    }

    /**
     * 停止采集声音
     */
    private void stopCaptureThread() {
        try {
            // Cleared first so the capture loop exits at its next check.
            recording = false;
            /* 释放录音资源 */
            if (null != captureThread
                    && (Thread.State.RUNNABLE == captureThread.getState())) {
                try {
                    // A thread in RUNNABLE state blocks the caller for 500 ms before the
                    // interrupt. The reference is dropped in every case.
                    Thread.sleep(500);
                    captureThread.interrupt();
                } catch (Exception e) {
                    captureThread = null;
                }
            }
            captureThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            captureThread = null;
        }
    }

    /**
     * Body of the capture thread; it writes to the shared stream and counter.
     */
    Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioRecord == null) {
                return;
            }
            try {
                byte[] audiodata = new byte[bufferSize];
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.startRecording();// 开始录音
                } else {
                    // An uninitialized recorder goes straight to stopRecording, which closes the
                    // file and starts encoding whatever it holds.
                    stopRecording();
                    return;
                }
                while (recording) {
                    if (audioRecord == null) {
                        continue;
                    }
                    // Blocks until the recorder delivers up to one buffer of PCM.
                    int readsize = audioRecord.read(audiodata, 0, audiodata.length);//得到录到的数据长度
                    // These error codes skip the chunk and read again.
                    if (readsize == AudioRecord.ERROR_INVALID_OPERATION
                            || readsize == AudioRecord.ERROR_BAD_VALUE) {
                        continue;
                    }
                    if (readsize == AudioRecord.ERROR || readsize == 0) {
                        return; // 如果点击录音后立即停止，该read()函数读不到数据，返回为0
                    }
                    // Counted before the callback, so two reads of 1024 bytes report 1024 and then
                    // 2048.
                    recordedBytes += readsize;
                    if (listenerRef != null && listenerRef.get() != null) {
                        // The listener sees the chunk before it is written to the file. audiodata
                        // is reused on the next read.
                        listenerRef.get().onRecordData(audiodata, readsize, recordedBytes);
                    }
                    if (outputStream != null) {
                        outputStream.write(audiodata, 0, readsize);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Used by buildUploadPath during encoding, so it must be set before stopRecording.
     */
    public void setFileName(String name) {
        fileName = name;
    }

    /**
     * A SoftReference may be cleared by the GC under memory pressure, after which every callback
     * is silently skipped.
     */
    public void setRecordListener(AudioUploadContract.OnThAudioRecordListerner _l) {
        if (_l != null)
            listenerRef = new SoftReference<>(_l);
        else
            listenerRef = null;
    }

    // 开始编码
    private void startEncoding() {
        // Allows one encode at a time; notifyResult clears the flag.
        if (encoding) {
            return;
        }
        encoding = true;
        DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                encodeToMp3();
            }
        });
    }

    // 同步进行
    private synchronized void encodeToMp3() {
        // Runs on the pool thread, so onRecordStop arrives off the caller's thread.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRecordStop();
        }
        boolean failed = false;
        try {
            // An empty result is treated as failure.
            outputName = AudioRecordUtil.buildUploadPath(fileName, tempBasePath);
            if (TextUtils.isEmpty(outputName))
            {
                failed = true;
                // Returning inside the try still runs finally, so the failure is reported.
                return;
            }
            File mp3File = new File(getOutputPath()); //.mp3
            if (!mp3File.exists())
            {
                // An empty MP3 file is created before the native call writes into it.
                mp3File.createNewFile();
            }
            // Reads the raw file that capture filled and encodes it as one channel at sampleRate.
            MP3Encoder.convertPCM2MP3(rawFilePath, getOutputPath(), 1, sampleRate);
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        } finally {
            notifyResult(failed ? RESULT_FAILURE : RESULT_SUCCESS);
        }
    }

    private synchronized void notifyResult(int res)
    {
        // Cleared before the callbacks so a listener can start a new recording from inside them.
        encoding = false;
        if (listenerRef != null && listenerRef.get() != null)
        {
            if (res == RESULT_SUCCESS)
            {
                listenerRef.get().onRecordSaved(getOutputPath());
            }
            else if (res == RESULT_FAILURE)
            {
                listenerRef.get().onRecordFailed();
            }
        }
    }
}
