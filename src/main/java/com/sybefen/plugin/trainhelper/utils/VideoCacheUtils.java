package com.sybefen.plugin.trainhelper.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.mibetra.fs.pluginapi.AccountManager;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 缓存视频地址
 */

public class VideoCacheUtils {

    /**
     * 获取缓存的mp4视频的本地文件地址。 videoUrl为null则抛出异常
     *
     * @param videoUrl mp4视频的远程地址
     * @return
     */
    public static String getCachedVideoUrl(String videoUrl, String md5) {
        // Keeps everything after the fixed host marker; 13 is that marker's length. If the marker
        // is absent, indexOf gives -1 and the cut starts at index 12. The folder name is the
        // remainder minus its last 10 characters plus md5; for a 14-character remainder
        // "abcdefghij.mp4", the folder is "abcd"+md5 and the file inside is the full remainder. A
        // null videoUrl throws immediately.
        String substring = videoUrl.substring(videoUrl.indexOf("myqcloud.com/") + 13);
        File file = new File(TrainHelperUtil.getTrainHelperDir() + File.separator + substring.substring(0, substring.length() - 10) + md5 + File.separator + substring);
        URL url = null;
        try {
            url = file.toURL();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url.toString();
    }

    public static String getCacheDirPath(String id, int sortType) {
        // id and sortType are joined with no separator, so id "12" with sortType 3 gives folder
        // "123". The returned path ends with a separator.
        return TrainHelperUtil.getTrainHelperNewDir() + File.separator + id + sortType + File.separator;

    }

    /**
     * 将输入流转为字符串 仅用于读取存储的条目，请勿用于读取大流
     *
     * @param is
     * @return 目标字符串
     * @throws IOException
     */
    private static synchronized String readStreamToString(InputStream is) throws IOException {
        // Lines are joined without their line breaks, which suits single-object JSON records but
        // would merge lines of multi-line text. Both the reader and the caller's stream are closed
        // here, so callers must not reuse the stream.
        StringBuilder builder = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = in.readLine();
        while (line != null) {
            builder.append(line);
            line = in.readLine();
        }
        in.close();
        is.close();
        return builder.toString();
    }

    /**
     * 清除缓存
     *
     * @param cache
     * @return true代表成功，false代表失败
     */
    public static synchronized boolean clearEmployeeCache(File cache) {
        boolean result = false;
        // This targets the "trainhelper" folder, not the "trainhelperNew" folder that the
        // courseware methods use. Only direct children are deleted, so the folder delete fails,
        // returning false, if any child is a non-empty directory.
        String str = cache.getPath() + File.separator + "trainhelper" + File.separator + AccountManager.getAccount().getEmployeeId() + File.separator;
        File file = new File(str);
        if (!file.exists()) {
            return result;
        }
        File[] files = file.listFiles();
        for (File subFile : files) {
            subFile.delete();
        }
        if (file.delete()) {
            result = true;
        }

        return result;
    }

    /**
     * 判定缓存文件条目是否已经成功存了（即非加载中）
     *
     * @param file 缓存条目标识符
     * @return true表示条目已保存完毕，false代表有错误的缓存或空缓存
     */
    public static synchronized boolean isCacheComplete(File file) {
        // An entry counts as complete only if its folder lists at least two children and at least
        // one name ends in ".mp4" and one ends in ".json". A missing path, or a plain file whose
        // listFiles returns null, is incomplete.
        boolean result = false;
        if (!file.exists()) {
            return result;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return result;
        }
        if (files.length < 2) {
            return result;
        }
        boolean jsonExists = false;
        boolean videoExists = false;
        for (File subFile : files) {
            if (subFile.getName().endsWith(".mp4")) {
                videoExists = true;
            }
            if (subFile.getName().endsWith(".json")) {
                jsonExists = true;
            }
        }
        result = videoExists && jsonExists;
        return result;
    }


    /**
     * 将课件序列化为JSON存储，存储位置为[CACHE]/trainhelperNew/[员工id]文件夹下
     *
     * @param vo 课件信息
     */
    public static synchronized void saveCoursewareJson(CoursewareVo vo, File cache) {
        if (!cache.exists()) {
            cache.mkdirs();
        }
        // The JSON goes to the per-employee record folder. With a name like "clip.mp4" and id 42
        // the record is "clip.mp4.json42", which loadCoursewareMap later groups under
        // "clip.mp4.json". Any existing record is overwritten, since the stream opens with append
        // false.
        String str = cache.getPath() + File.separator + "trainhelperNew" + File.separator + AccountManager.getAccount().getEmployeeId() + File.separator;
        File file = new File(str);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = TrainHelperUtil.getFileNameFromUrl(vo.ldURL);
        File jsonFile = new File(str + fileName + ".json" + vo.id);
        if (!jsonFile.exists()) {
            try {
                jsonFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(jsonFile, false);
            outputStream.write(JSON.toJSONString(vo).getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 列出缓存目录中所有的课件
     *
     * @param base
     * @return map
     */
    public static synchronized HashMap<String, ArrayList<CoursewareVo>> loadAllCourseware(File base) {
        // -3 is below -1, so no sourceType filter is applied.
        return loadCoursewareMap(base, -3);
    }

    /**
     * 将缓存目录中的符合条件的 资源列出 以sortType分类
     *
     * @param base     getCacheDir
     * @param sortType 小于等于-1表示所有，否则只列出sourceType相同的课件
     * @return
     */
    public static synchronized HashMap<String, ArrayList<CoursewareVo>> loadCoursewareMap(File base, int sortType) {
        HashMap<String, ArrayList<CoursewareVo>> map = new HashMap<>();
        String str = base.getPath() + File.separator + "trainhelperNew" + File.separator + AccountManager.getAccount().getEmployeeId() + File.separator;

        File folder = new File(str);
        if (!folder.exists()) {
            return map;
        }
        File[] files = folder.listFiles();
        // Each record is parsed on its own, so an unreadable or malformed file is logged and
        // skipped without stopping the scan.
        for (File sub : files) {
            try {
                FCLog.d("jngho", "file = " + sub.getAbsolutePath());
                InputStream inputStream = new FileInputStream(sub);
                String jsonStr = readStreamToString(inputStream);
                CoursewareVo vo = JSON.parseObject(jsonStr, CoursewareVo.class);
                // Without a filter, a record that parses to null is still added to its group.
                if (sortType > -1) {// 只导出满足需求的
                    if (vo == null || vo.sourceType != sortType) {
                        continue;
                    }
                }
                // 以去掉".mp4.json"之后后缀的文件名分组
                ArrayList<CoursewareVo> arrayList;
                // The key is the name up to ".mp4.json" plus that suffix, so "clip.mp4.json42" and
                // "clip.mp4.json7" share the key "clip.mp4.json". A name lacking ".mp4.json" makes
                // substring throw, and that file is skipped by the catch.
                String fileName = sub.getName().substring(0, sub.getName().indexOf(".mp4.json")) + ".mp4.json";
                if (map.containsKey(fileName)) {
                    arrayList = map.get(fileName);
                    arrayList.add(vo);
                } else {
                    arrayList = new ArrayList<>();
                    arrayList.add(vo);
                }
                map.put(fileName, arrayList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Counts the entry folders directly under the new cache dir that pass isCacheComplete. It
     * returns 0 when the dir is missing or empty.
     */
    public static synchronized int countCachedVideos() {
        int count = 0;
        String base = TrainHelperUtil.getTrainHelperNewDir();
        File travel = new File(base);
        if (!travel.exists()) {
            return count;
        }
        File[] subFiles = travel.listFiles();
        if (subFiles.length == 0) {
            return count;
        }

        for (File subFile : subFiles) {
            if (isCacheComplete(subFile)) {
                ++count;
            }
        }
        return count;
    }


    /**
     * 查找缓存中训练模式课件资源
     *
     * @param sortType 课件的sourceType
     * @return
     */
    public static synchronized ArrayList<CoursewareVo> listCoursewareBySourceType(int sortType) {
        ArrayList<CoursewareVo> arrayList = new ArrayList<>();
        try {
            // The early count check returns an empty list when no entry folder is complete, before
            // any JSON is read.
            if (countCachedVideos() == 0) {
                return arrayList;
            }
            String base = TrainHelperUtil.getTrainHelperNewDir();
            File travel = new File(base);
            File[] subFiles = travel.listFiles();
            for (File subFile : subFiles) {
                if (isCacheComplete(subFile)) {
                    File[] inFiles = subFile.listFiles();
                    if (inFiles == null) {
                        continue;
                    }
                    for (File inFile : inFiles) {
                        if (inFile.getName().endsWith(".json")) {
                            InputStream inputStream = new FileInputStream(inFile);
                            String jsonStr = readStreamToString(inputStream);
                            CoursewareVo vo = JSON.parseObject(jsonStr, CoursewareVo.class);
                            if (vo != null && vo.sourceType == sortType) {
                                // At most one record is taken per entry folder, because of the
                                // break after the first match. Each match is inserted at the
                                // front, so the result runs in reverse of the folder listing
                                // order.
                                arrayList.add(0, vo);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrayList;
    }


    /**
     * 删除已缓存的课件对应的JSON 如果没有则按截取后的mp4文件名删除
     *
     * @param cache
     * @param jsonName
     * @param resourceId
     * @return
     */
    public static synchronized boolean deleteCachedJson(File cache, String jsonName, int resourceId) {
        // The first try is the record named "<jsonName>.json<resourceId>". Failing that, the name
        // is trimmed by TrainHelperUtil.trimToMp4Url and the trimmed form is tried once. It
        // returns false when neither exists or the trimmed name is empty.
        String str = cache.getPath() + File.separator + "trainhelperNew" + File.separator + AccountManager.getAccount().getEmployeeId() + File.separator + jsonName + ".json" + resourceId;

        File tmp = new File(str);
        if (tmp.exists()) {
            return tmp.delete();
        } else {
            String trimToMp4 = TrainHelperUtil.trimToMp4Url(jsonName);
            if (!TextUtils.isEmpty(trimToMp4)) {
                str = cache.getPath() + File.separator + "trainhelperNew" + File.separator + AccountManager.getAccount().getEmployeeId() + File.separator + trimToMp4 + ".json" + resourceId;
                tmp = new File(str);
                if (tmp.exists()) {
                    return tmp.delete();
                } else {
                    return false;
                }
            } else {
                return false;
            }

        }
    }

    /**
     * 删除已缓存的指定sourceType的课件JSON
     *
     * @param cache
     * @param sortType
     * @return
     */
    public static synchronized boolean deleteCoursewareBySourceType(File cache, int sortType) {
        String str = cache.getPath() + File.separator + "trainhelperNew" + File.separator + AccountManager.getAccount().getEmployeeId() + File.separator;

        File travel = new File(str);
        if (!travel.exists()) {
            return false;
        }
        File[] files = travel.listFiles();
        for (File subFile : files) {
            // A record that matches sortType is deleted. A read failure returns false at once and
            // leaves the remaining files unchecked, while a JSONException is only logged and the
            // scan continues. True means the scan finished, not that anything was deleted.
            try {
                InputStream inputStream = new FileInputStream(subFile);
                String jsonStr = readStreamToString(inputStream);
                CoursewareVo vo = JSON.parseObject(jsonStr, CoursewareVo.class);
                if (vo != null && vo.sourceType == sortType) {
                    subFile.delete();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 清课件缓存
     *
     * @param cache
     * @return true代表成功，false代表失败
     */
    public static synchronized boolean clearCoursewareCache(File cache) {
        boolean result = false;
        // Deletes only direct children of the per-employee record folder, then the folder itself.
        // It returns true only if that final folder delete succeeds, and false when the folder
        // never existed.
        String str = cache.getPath() + File.separator + "trainhelperNew" + File.separator + AccountManager.getAccount().getEmployeeId() + File.separator;
        File file = new File(str);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    subFile.delete();
                }
            }
            if (file.delete()) {
                result = true;
            }
        }
        return result;
    }

    public static synchronized boolean hasCachedCourseware(CoursewareVo courseware, Boolean clearOnNotFind) {
        String dir = TrainHelperUtil.getTrainHelperNewDir();
        // The entry is looked up as folder "<trimmed name><id>" containing "<trimmed name>" and
        // "<trimmed name>.json". It counts as cached only when both exist as files and the stored
        // resourceId equals the given courseware's.
        String str = TrainHelperUtil.trimToMp4Url(TrainHelperUtil.getFileNameFromUrl(courseware.ldURL));
        File mp4Exists = new File(dir + File.separator + str + courseware.id + File.separator, str);
        File jsonExists = new File(dir + File.separator + str + courseware.id + File.separator, str + ".json");
        if (!mp4Exists.isFile() || !mp4Exists.exists()) {
            return false;
        }
        // When the flag is true and the mp4 exists, the whole entry folder is emptied and removed
        // right here. The JSON check below then fails, so the call returns false;
        // removeCachedCourseware relies on this to delete an entry.
        if (clearOnNotFind) {//移除该条目的目录
            File folder = new File(dir + File.separator + str + courseware.id + File.separator);
            File[] array = folder.listFiles();
            for (File sub : array) {
                sub.delete();
            }
            folder.delete();
        }
        if (!jsonExists.isFile() || !jsonExists.exists()) {
            return false;
        }
        try {
            InputStream inputStream = new FileInputStream(jsonExists);
            String jsonStr = readStreamToString(inputStream);
            CoursewareVo objCache = JSON.parseObject(jsonStr, CoursewareVo.class);
            // A JSON that parses to null is treated as not cached.
            if (objCache != null && objCache.resourceId == courseware.resourceId) {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 不对文件名做mp4截取
     */
    public static synchronized boolean hasCachedCoursewareRaw(CoursewareVo courseware, Boolean clearOnNotFind) {
        String dir = TrainHelperUtil.getTrainHelperNewDir();
        // Same check as hasCachedCourseware, but it uses the file name from ldURL without trimming
        // it to the mp4 name.
        String str = TrainHelperUtil.getFileNameFromUrl(courseware.ldURL);
        File mp4Exists = new File(dir + File.separator + str + courseware.id + File.separator, str);
        File jsonExists = new File(dir + File.separator + str + courseware.id + File.separator, str + ".json");
        if (!mp4Exists.isFile() || !mp4Exists.exists()) {
            return false;
        }
        if (clearOnNotFind) {//移除该条目的目录
            File folder = new File(dir + File.separator + str + courseware.id + File.separator);
            File[] array = folder.listFiles();
            for (File sub : array) {
                sub.delete();
            }
            folder.delete();
        }
        if (!jsonExists.isFile() || !jsonExists.exists()) {
            return false;
        }
        try {
            InputStream inputStream = new FileInputStream(jsonExists);
            String jsonStr = readStreamToString(inputStream);
            CoursewareVo objCache = JSON.parseObject(jsonStr, CoursewareVo.class);
            if (objCache != null && objCache.resourceId == courseware.resourceId) {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static synchronized boolean hasCachedCoursewareChecked(CoursewareVo courseware, Boolean clearOnNotFind) {
        String dir = TrainHelperUtil.getTrainHelperNewDir();
        String str = TrainHelperUtil.trimToMp4Url(TrainHelperUtil.getFileNameFromUrl(courseware.ldURL));
        // Unlike hasCachedCourseware, an empty trimmed name returns false before any path is built
        // from it.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        File mp4Exists = new File(dir + File.separator + str + courseware.id + File.separator, str);
        File jsonExists = new File(dir + File.separator + str + courseware.id + File.separator, str + ".json");
        if (!mp4Exists.isFile() || !mp4Exists.exists()) {
            return false;
        }
        if (clearOnNotFind) {//移除该条目的目录
            File folder = new File(dir + File.separator + str + courseware.id + File.separator);
            File[] array = folder.listFiles();
            for (File sub : array) {
                sub.delete();
            }
            folder.delete();
        }
        if (!jsonExists.isFile() || !jsonExists.exists()) {
            return false;
        }
        try {
            InputStream inputStream = new FileInputStream(jsonExists);
            String jsonStr = readStreamToString(inputStream);
            CoursewareVo objCache = JSON.parseObject(jsonStr, CoursewareVo.class);
            if (objCache != null && objCache.resourceId == courseware.resourceId) {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tries the entry folder under the raw file name first, clearing it if its mp4 is present.
     * Because the raw check returns false after clearing as well as when nothing is found, the
     * trimmed-name variant also runs in those cases and clears its own folder if that exists.
     */
    public static synchronized void removeCachedCourseware(CoursewareVo vo) {
        if (!VideoCacheUtils.hasCachedCoursewareRaw(vo, true)) {
            VideoCacheUtils.hasCachedCoursewareChecked(vo, true);
        }
    }

    /**
     * 将课件信息保存至指定路径
     *
     * @param targetFolder 目标文件夹路径
     * @param mp4          mp4文件名
     * @param vo
     */
    public static synchronized void saveCoursewareToPath(String targetFolder, String mp4, CoursewareVo vo) {
        try {
            File folder = new File(targetFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // This writes the "<mp4>.json" sibling that the hasCachedCourseware methods read from
            // the entry folder. An existing file is overwritten. The bytes use the platform
            // default charset, matching the default-charset reader in readStreamToString.
            File target = new File(targetFolder, mp4 + ".json");
            if (!target.exists()) {
                target.createNewFile();
            }
            FileOutputStream outputStream;
            outputStream = new FileOutputStream(target, false);
            outputStream.write(JSON.toJSONString(vo).getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            FCLog.e("VideoCacheUtils", ex.getMessage());
        }

    }
}
