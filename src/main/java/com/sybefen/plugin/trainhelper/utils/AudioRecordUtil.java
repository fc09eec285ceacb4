/*
 * Converts recorded byte offsets into elapsed time, and builds the file paths used for recording
 * audio. These are a new timestamp-named recording path, an upload copy path under a per-employee
 * folder, and a matching .raw path. createNewAudioPath and buildRawFilePath both start from
 * getAudioDir, and the path builders return null when an input is empty or a needed directory is
 * unavailable.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.mibetra.fs.context.FSContextManager;
import com.mibetra.fs.pluginapi.AccountManager;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.business.material.audio.recording.AudioRecordManager;
import com.sybefen.plugin.trainhelper.business.material.audio.recording.RecordTime;

import java.io.File;

/**
 * @desc 音频录制工具类
 */
public class AudioRecordUtil {

    // 根据字节偏移量计算录音时长（时、分、秒）
    public static void computeTimeFromOffset(long position, RecordTime time) {
        AudioRecordManager audioRecordManager = AudioRecordManager.getInstance();
        // The millisecond count comes from AudioRecordManager's seconds-per-byte rate. For
        // example, 3725.4 s of audio gives 3725400 ms, then 3725 s and 62 min, and so 1 h, 2 min
        // and 5 s.
        long millisecond = Math.round(audioRecordManager.getSecondsPerByte() * position * 1000);
        long mSecond = millisecond / 1000;
        long mSeconds = mSecond / 60;

        int hour = (int) ((millisecond) / (1000 * 3600));
        int mins = (int) (mSeconds % 60);
        int seconds = (int) (mSecond % 60);

        // time is optional; the three values are written into it only when it is non-null, while
        // the log lines run either way.
        if (time != null) {
            time.minutes = hour;
            time.seconds = mins;
            time.centiseconds = seconds;
        }
        FCLog.d("AudioRecordUtil", "byteOffset = " + position);
        FCLog.d("AudioRecordUtil", "time = h:" + hour + ", m:" + mins + ", s:" + seconds);

    }

    /**
     * Prefers the user context's audio directory; if reaching it throws, falls back to the app's
     * external Music directory, and returns null when that is missing too. Non-null results end
     * with a slash, so a file name can be appended directly.
     */
    private static String getAudioDir(Context context) {
        String audioPath;
        try {
            audioPath = FSContextManager.getCurUserContext().getSDOperator().getExternalDirForAudio().getAbsolutePath() + "/trainhelper/audios/";
        } catch (Exception e) {
            e.printStackTrace();
            File appMusicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            if (appMusicDir != null && appMusicDir.exists()) {
                audioPath = appMusicDir.getAbsolutePath() + "/trainhelper/audios/";
            } else {
                audioPath = null;
            }
        }
        return audioPath;
    }

    public static String createNewAudioPath(Context context) {
        String audioPath = getAudioDir(context);
        if (!TextUtils.isEmpty(audioPath)) {
            // The current time in milliseconds becomes the file name, with no extension; the
            // parent directory is created if needed, but the file itself is not.
            audioPath = audioPath + System.currentTimeMillis();
            File file = new File(audioPath.substring(0, audioPath.lastIndexOf("/")));
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            audioPath = null;
        }
        return audioPath;
    }

    public static String buildUploadPath(String fsPath, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (TextUtils.isEmpty(fsPath)) {
            return null;
        }
        // Returns null when path has no slash or ends with one, since there is then no file name
        // to reuse.
        int index = path.lastIndexOf("/");
        if (index < 0 || (index + 1 >= path.length()))
            return null;
        String fileName = path.substring(index + 1);
        // The result is fsPath/trainhelperAudio/<employee id>/<original file name>, with the
        // folder created first; a failed mkdirs yields null.
        String uploadPath = fsPath + File.separator + "trainhelperAudio" + File.separator + AccountManager.getAccount().getEmployeeId() + File.separator;
        File file = new File(uploadPath);
        if (!file.exists()) {
            boolean createResult = file.mkdirs();
            if (!createResult) {
                return null;
            }
        }
        return uploadPath + fileName;
    }

    /**
     * Derives the raw-data sibling of a recording; it needs the audio directory to exist already,
     * unlike createNewAudioPath, which creates it.
     */
    public static String buildRawFilePath(Context context, String path) {
        if (TextUtils.isEmpty(path))
            return null;
        String audioPath = getAudioDir(context);
        if (TextUtils.isEmpty(audioPath) || !(new File(audioPath).exists()))
            return null;
        int index = path.lastIndexOf("/");
        if (index < 0 || (index + 1 >= path.length()))
            return null;
        String fileName = path.substring(index + 1);
        // replace removes every occurrence of the extension, not only a trailing one; for example,
        // 123 plus the extension becomes 123.raw in the audio directory.
        fileName = fileName.replace(AudioRecordManager.fileExtension, "");
        fileName = fileName + ".raw";
        return audioPath + fileName;
    }
}
