/*
 * Collects static helpers for the training plugin: downscaling and blurring a bitmap, formatting
 * speeds and durations, parsing ints, and cutting names and keys out of video URLs. It also shows
 * two centered notice dialogs, and it resolves, creates and migrates per-user storage folders
 * under the user's download path. The low-storage dialog shares two static maps keyed by the
 * activity's hash code, which hold the dialog and its creation time until its button is pressed.
 * clearCacheOnFirstLaunch, reached through init, reads a SharedPreferences flag so download tasks
 * and the courseware cache are cleared only while the flag is unset. moveDownloadDirToNewDir moves
 * everything from the folder inside the download path into the sibling folder returned by
 * getTrainHelperDir, then deletes the old folder if it is empty.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.context.FSContextManager;
import com.mibetra.fs.pluginapi.AccountManager;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.threadmanager.DiskIOThreadPool;
import com.lzy.okserver.download.DownloadManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class TrainHelperUtil {

    private static final String TAG = TrainHelperUtil.class.getSimpleName();

    /**
     * Dialog created for each activity, keyed by Activity.hashCode(); an entry is added when the
     * low-storage dialog is built and removed only when its positive button is pressed.
     */
    private static HashMap<Integer, MaterialDialog> dialogMap = new HashMap<>();
    /**
     * Creation time in milliseconds of that dialog, under the same key; a new low-storage dialog
     * is suppressed while this time is less than 3000 ms old.
     */
    private static HashMap<Integer, Long> dialogTimeMap = new HashMap<>();

    /**
     * 高斯模糊
     *
     * @param x      bitmap左上角x坐标
     * @param y      bitmap左上角y坐标
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int x, int y) {
        Bitmap outBitmap;
        long time = System.currentTimeMillis();

        if (bitmap == null) {
            return null;
        }

        // Works on an eighth-size copy so the blur runs on few pixels: an 800x400 bitmap becomes
        // 100x50 before FastBlur runs with radius 2.
        final float BITMAP_SCALE = 0.125f;
        final float BLUR_RADIUS = 2.0f;

        int width = (int) (bitmap.getWidth() * BITMAP_SCALE);
        int height = (int) (bitmap.getHeight() * BITMAP_SCALE);
        //Let's create a bitmap with the new size
        outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //Let's create a canvas with the new bitmap
        Canvas canvas = new Canvas(outBitmap);
        // Translating before scaling maps a source point p to p*0.125 - x*0.125, so source pixel
        // (x, y) lands at the output origin; with x = 80 the picture shifts 10 output pixels left.
        // The output keeps the size of the whole bitmap, so the area right of or below the shifted
        // image stays transparent.
        canvas.translate(-x * BITMAP_SCALE, -y * BITMAP_SCALE);
        //Let's scale the original bitmap
        canvas.scale(BITMAP_SCALE, BITMAP_SCALE);
        //With the help of Paint class we'll draw the original bitmap onto the new one
        Paint paint = new Paint();
        // Bilinear filtering while downscaling smooths the shrunk image instead of sampling single
        // pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        outBitmap = FastBlur.blur(outBitmap, (int) BLUR_RADIUS, true);

        time = System.currentTimeMillis() - time;
        Log.d("TrainHelperUtil", "do blur time : " + time + "ms");
        return outBitmap;
    }

    /**
     * 网速格式化
     */
    public static String formatSpeed(long speed, boolean hasUnit) {
        // hasUnit only chooses the number pattern: true rounds to a whole number and false keeps
        // one decimal; a unit suffix is appended either way.
        DecimalFormat decimalFormat;
        if (hasUnit) {
            decimalFormat = new DecimalFormat("#0");
        } else {
            decimalFormat = new DecimalFormat("#0.#");
        }
        // Picks the unit by thresholds of 1024, 1048576 and 1073741824. For 1536 the K branch
        // gives 1.5, shown as "1.5K/s" with hasUnit false or "2K/s" with true, because
        // DecimalFormat rounds half-even. Zero fails the B test (speed > 0) and falls into the K
        // branch, so it prints "0K/s".
        return speed < 1024 && speed > 0 ? decimalFormat.format(speed) + "B/s"
                : speed < 1048576 ? decimalFormat.format(speed /
                1024.0) + "K/s" : speed < 1073741824 ? decimalFormat.format(speed / 1048576.0) + "M/s" :
                decimalFormat.format(speed / 1073741824.0) + "G/s";
    }

    /**
     * Returns defaultValue for null or empty input and for anything Integer.parseInt rejects, such
     * as "12a", " 5" or values beyond int range; the exception is swallowed.
     */
    public static int parseIntOrDefault(final String input, final int defaultValue) {
        int result = defaultValue;
        try {
            if (!TextUtils.isEmpty(input)) {
                result = Integer.parseInt(input);
            }
        } catch (Exception doNothingException) {
        }
        return result;
    }

    /**
     * 格式化duration
     *
     * @param duration must be seconds
     */
    public static String formatDuration(final int duration) {
        // Splits whole seconds into fields: 3725 gives totalMinutes 62, totalHours 1, minutes 2
        // and seconds 5, formatted as "01:02:05". 125 has zero hours and gives "02:05". Hours are
        // not wrapped, so 360000 seconds prints as "100:00:00".
        int totalSeconds = duration;
        int totalMinutes = totalSeconds / 60;
        int totalHours = totalMinutes / 60;
        int seconds = totalSeconds % 60;
        int minutes = totalMinutes % 60;

        String formatDuration = "";
        if (totalHours == 0) {
            formatDuration = String.format("%02d:%02d", minutes, seconds);
        } else {
            formatDuration = String.format("%02d:%02d:%02d", totalHours, minutes, seconds);
        }
        return formatDuration;
    }

    /**
     * Shows a non-cancelable low-storage notice unless one is already showing for this activity or
     * one was created less than 3 seconds ago; a null or finishing activity is ignored.
     */
    public static void showLowStorageDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        MaterialDialog dialog = dialogMap.get(activity.hashCode());
        Long time = dialogTimeMap.get(activity.hashCode());

        // Checked in order: a showing dialog only logs; otherwise a recorded creation time younger
        // than 3000 ms suppresses the call even when no dialog is visible.
        if (dialog != null && dialog.isShowing()) {
            FCLog.v(TAG, "Dialog is showing");
        } else if (time != null && time > 0 && (System.currentTimeMillis() - time < 3000)) {
            //do nothing
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.typeface(Typeface.DEFAULT, Typeface.DEFAULT);
            builder.content("可用空间不足，建议清理后再尝试");
            builder.contentColorRes(R.color.content);
            builder.positiveText("我知道了");
            builder.positiveColorRes(R.color.button_text);
            // Because the dialog cannot be cancelled, pressing the positive button is how it
            // closes, and that callback clears both map entries for this activity.
            builder.cancelable(false);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    dialogMap.remove(activity.hashCode());
                    dialogTimeMap.remove(activity.hashCode());
                }
            });
            MaterialDialog newDialog = builder.build();
            // Both maps are filled before show(), so a second call right after this one, while
            // isShowing may still be false, is caught by the 3-second time check.
            dialogMap.put(activity.hashCode(), newDialog);
            dialogTimeMap.put(activity.hashCode(), System.currentTimeMillis());
            Window window = newDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // Width is the screen width less 60 dp, centered, which leaves 30 dp on each side.
            wl.width = FSScreen.getScreenWidth() - FSScreen.dip2px(60);
            window.setAttributes(wl);

            newDialog.show();

        }
    }

    /**
     * Shows the same no-network notice without a dismiss listener.
     */
    public static void showNoNetworkDialog(Context context) {
        showNoNetworkDialogWithListener(context, null);
    }

    /**
     * Unlike the low-storage dialog, this one is cancelable and not deduplicated: every call
     * builds and shows a new dialog.
     */
    public static void showNoNetworkDialogWithListener(Context context, DialogInterface.OnDismissListener onDismissListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.typeface(Typeface.DEFAULT, Typeface.DEFAULT);
        builder.content("当前无网络连接，请检查您的网络");
        builder.contentColorRes(R.color.content);
        builder.positiveText("我知道了");
        // The listener, when given, runs on any dismissal, including back press or an outside
        // touch, since the dialog is cancelable.
        if (onDismissListener != null) {
            builder.dismissListener(onDismissListener);
        }
        builder.positiveColorRes(R.color.button_text);
        builder.cancelable(true);

        MaterialDialog dialog = builder.build();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wl.width = FSScreen.getScreenWidth() - FSScreen.dip2px(60);
        window.setAttributes(wl);

        dialog.show();
    }

    /**
     * Returns the folder "trainHelper" inside the user download path, which is the source folder
     * that moveDownloadDirToNewDir empties.
     */
    private static String getDownloadTrainHelperDir() {
        String subPath = "trainHelper";
        String downPath = FSContextManager.getCurUserContext().getSDOperator().getUserDownFilePath().getPath();
        // A separator is added only when the base path lacks one, so "/a/down/" and "/a/down" both
        // give "/a/down/trainHelper/". java.io.File normalization then drops the trailing
        // separator from the returned path.
        String path = downPath.endsWith(File.separator) ? downPath + subPath + File.separator : downPath + File.separator + subPath + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Returns the folder "trainHelper" beside the download folder, under its parent; this is the
     * migration target.
     */
    public static String getTrainHelperDir() {
        String subPath = "trainHelper";
        String sdPath = FSContextManager.getCurUserContext().getSDOperator().getUserDownFilePath().getParentFile().getPath();
        String path = sdPath.endsWith(File.separator) ? sdPath + subPath + File.separator : sdPath + File.separator + subPath + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Built the same way as getTrainHelperDir, with the folder name "trainHelperNew".
     */
    public static String getTrainHelperNewDir() {
        String subPath = "trainHelperNew";
        String sdPath = FSContextManager.getCurUserContext().getSDOperator().getUserDownFilePath().getParentFile().getPath();
        String path = sdPath.endsWith(File.separator) ? sdPath + subPath + File.separator : sdPath + File.separator + subPath + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Called when a screen starts: clears the cache on the first launch.
     */
    public static void init(Context context) {
        clearCacheOnFirstLaunch(context);
    }

    /**
     * app第一次启动清除缓存
     */
    public static void clearCacheOnFirstLaunch(Context context) {
        // The flag defaults to true, so a missing preference file or key counts as a first launch.
        SharedPreferences sp = context.getSharedPreferences("Trainhelper_FirstLaunch_Tag",
                Context.MODE_PRIVATE);
        boolean isFirstLaunch = sp.getBoolean("isFirstLaunch", true);
        if (isFirstLaunch) {
            // Download tasks are removed on the calling thread. Only the file deletion goes to the
            // disk I/O pool, and cacheDir is read first so the task does not need the context.
            DownloadManager.getInstance().removeAllTask();
            final File cacheDir = context.getCacheDir();
            DiskIOThreadPool.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    VideoCacheUtils.clearCoursewareCache(cacheDir);
                }
            });


            // The flag is written as soon as the clearing is queued, not when it finishes; commit
            // stores it synchronously, so the next call reads false.
            sp.edit()
                    .putBoolean("isFirstLaunch", false)
                    .commit();
        }
    }

    public static String getFileNameFromUrl(String url) {
        String name = "default_video_file_name_" + SystemClock.uptimeMillis();
        if (!TextUtils.isEmpty(url)) {
            int qIndex = url.indexOf("?");
            if (qIndex > -1) {
                url = url.substring(0, qIndex);
            }
            if (!TextUtils.isEmpty(url)) {
                int sIndex = url.lastIndexOf("/");
                if (sIndex > -1) {
                    name = url.substring(sIndex + 1);
                }
            }
        }
        return name;
    }

    /**
     * Keeps the text up to four characters before the first ".mp4" and appends ".mp4":
     * "v/abc_1080.mp4?x" has ".mp4" at index 10, is cut at 6 and gives "v/abc_.mp4". Null, empty,
     * no ".mp4", or ".mp4" starting at index 4 or earlier returns "".
     */
    public static String trimToMp4Url(String url) {
        String mp4 = ".mp4";
        if(TextUtils.isEmpty(url)) return "";
        int qIndex = url.indexOf(mp4) - 4;
        if (qIndex > 0) {
            url = url.substring(0, qIndex) + mp4;
        } else {
            url = "";
        }
        return url;
    }

    /**
     * The key joins the enterprise account, the employee id, the courseware id, ldURL up to
     * ".mp4", "_sourceType_" and the source type. ldURL must contain ".mp4"; if indexOf returns
     * -1, substring throws StringIndexOutOfBoundsException.
     */
    public static String buildCacheKey(CoursewareVo coursewareVo) {
        return AccountManager.getAccount().getEnterpriseAccount() + "" + AccountManager.getAccount().getEmployeeId() + (coursewareVo.id
                + coursewareVo.ldURL.substring(0, coursewareVo.ldURL.indexOf(".mp4")) + "_sourceType_" + coursewareVo.sourceType);
    }

    /**
     * Both getters create their folder first, so the source check in moveDirectory passes even
     * when there is nothing to move, and the empty old folder is then deleted.
     */
    public static void moveDownloadDirToNewDir() {
        String oldDir = getDownloadTrainHelperDir();
        String newDir = getTrainHelperDir();
        moveDirectory(oldDir, newDir);
    }

    /**
     * Moves one file into destDir under its own name by renaming, creating destDir if needed. It
     * returns false if the source is missing or not a regular file; otherwise it returns the
     * renameTo result, which can be false, for example across file systems.
     */
    private static boolean moveFile(String srcFileName, String destDir) {
        boolean flag = false;
        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return false;
        }
        File destDirFile = new File(destDir);
        if (!destDirFile.exists()) {
            destDirFile.mkdirs();
        }
        flag = srcFile.renameTo(new File(destDir + File.separator + srcFile.getName()));
        return flag;
    }
    /**
     * Recursively moves each file and subfolder to the matching path under destDirName, then
     * deletes srcDir. The results of single moves are not checked, and File.delete only removes an
     * empty directory, so any entry left behind keeps srcDir in place and makes the method return
     * false.
     */
    private static boolean moveDirectory(String srcDirName, String destDirName) {
        boolean flag = false;
        File srcDir = new File(srcDirName);
        if (!srcDir.exists() || !srcDir.isDirectory())
            return false;
        File destDirFile = new File(destDirName);
        if(!destDirFile.exists()){
            destDirFile.mkdirs();
        }
        File[] files = srcDir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                // 准备移动文件
                moveFile(file.getAbsolutePath(), destDirFile.getAbsolutePath());
            } else if (file.isDirectory()) {
                moveDirectory(file.getAbsolutePath(),
                        destDirFile.getAbsolutePath() + File.separator + file.getName());
            }
        }
        flag = srcDir.delete();
        return flag;
    }

}
