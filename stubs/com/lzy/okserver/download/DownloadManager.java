// Stand-in for okserver's download manager (com.lzy.okserver.download): resumable HTTP downloads over
// okhttp3, a few at a time, kept across restarts in a JSON file in the app's files dir.
package com.lzy.okserver.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.listener.DownloadListener;
import com.sybefen.plugin.trainhelper.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike okserver, which keeps its download tasks in a SQLite database, this stub keeps them in a
 * JSON file in the app's files dir.
 */
public class DownloadManager {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private static final String TAG = "DownloadManager";
    private static final String STORE_NAME = "okserver_downloads.json";
    private static DownloadManager instance;

    private final LinkedHashMap<String, DownloadInfo> tasks = new LinkedHashMap<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "okserver-download");
            t.setDaemon(true);
            return t;
        }
    });
    private String targetFolder;
    /** Null until the app's Context is known; then the tasks of the last run are loaded from it. */
    private File store;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Folder of the tasks added from now on; each task keeps the folder it was added with. Every public
     * method locks the manager, so a caller may hold that lock to pair this with addTask.
     */
    public synchronized void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public synchronized List<DownloadInfo> getAllTask() {
        ensureLoaded();
        return new ArrayList<>(tasks.values());
    }

    public synchronized DownloadInfo getDownloadInfo(String taskKey) {
        ensureLoaded();
        return tasks.get(taskKey);
    }

    /** Adds and starts a task; for a known key it acts like {@link #addTask(String, BaseRequest, DownloadListener)}. */
    public synchronized void addTask(String fileName, String taskKey, BaseRequest request, DownloadListener listener) {
        ensureLoaded();
        DownloadInfo info = tasks.get(taskKey);
        if (info != null) {
            if (request != null) {
                info.request = request;
            }
            info.listener = listener;
            if (info.state == NONE || info.state == PAUSE || info.state == ERROR) {
                start(info);
            } else if (info.state == FINISH) {
                postFinish(info);
            }
            return;
        }
        String folder = targetFolder;
        if (folder == null) {
            Context context = App.getTHApplication();
            folder = new File(context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir")),
                    "download").getPath();
        }
        if (TextUtils.isEmpty(fileName)) {
            String path = request.getUrl().split("\\?")[0];
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }
        info = new DownloadInfo(taskKey, request.getUrl(), fileName, folder, request);
        info.listener = listener;
        tasks.put(taskKey, info);
        start(info);
    }

    /** Resumes a known task from NONE/PAUSE/ERROR (continuing its partial file); FINISH reports onFinish again. */
    public void addTask(String taskKey, BaseRequest request, DownloadListener listener) {
        addTask(null, taskKey, request, listener);
    }

    public synchronized void pauseTask(String taskKey) {
        ensureLoaded();
        DownloadInfo info = tasks.get(taskKey);
        if (info != null && (info.state == WAITING || info.state == DOWNLOADING)) {
            stop(info);
            info.state = PAUSE;
            save();
            postProgress(info);
        }
    }

    public synchronized void pauseAllTask() {
        ensureLoaded();
        for (String key : new ArrayList<>(tasks.keySet())) {
            pauseTask(key);
        }
    }

    /** Stops and forgets the task; its file stays on disk. */
    public synchronized void removeTask(String taskKey) {
        ensureLoaded();
        DownloadInfo info = tasks.remove(taskKey);
        if (info != null) {
            stop(info);
            if (info.state == WAITING || info.state == DOWNLOADING) {
                info.state = PAUSE;
            }
            save();
        }
    }

    public synchronized void removeAllTask() {
        ensureLoaded();
        for (String key : new ArrayList<>(tasks.keySet())) {
            removeTask(key);
        }
    }

    private void start(final DownloadInfo info) {
        final Object token = new Object();
        info.runToken = token;
        info.state = WAITING;
        info.networkSpeed = 0;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                download(info, token);
            }
        });
        save();
        postProgress(info);
    }

    private void stop(DownloadInfo info) {
        synchronized (info) {
            info.runToken = null;
            info.networkSpeed = 0;
        }
        Call call = info.call;
        if (call != null) {
            call.cancel();
        }
    }

    /** Worker thread: runs while info.runToken is token; writes only under the info's lock after checking it. */
    private void download(DownloadInfo info, Object token) {
        synchronized (this) {
            if (info.runToken != token || info.state != WAITING) {
                return;
            }
            info.state = DOWNLOADING;
            save();
        }
        postProgress(info);
        Response response = null;
        OutputStream out = null;
        try {
            File file = new File(info.targetFolder, info.fileName);
            long start = file.isFile() ? file.length() : 0;
            Request.Builder builder = info.request.newRequestBuilder();
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
            info.call = call;
            if (info.runToken != token) {
                return;
            }
            response = call.execute();
            boolean complete = response.code() == 416 && start > 0 && start == info.totalLength;
            if (!complete) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                boolean append = response.code() == 206 && start > 0;
                long done = append ? start : 0;
                long bodyLength = response.body().contentLength();
                info.totalLength = bodyLength < 0 ? 0 : done + bodyLength;
                info.downloadLength = done;
                InputStream in = response.body().byteStream();
                synchronized (info) {
                    if (info.runToken != token) {
                        return;
                    }
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file, append);
                }
                byte[] buf = new byte[8192];
                long lastTime = System.nanoTime();
                long lastBytes = done;
                int n;
                while ((n = in.read(buf)) != -1) {
                    boolean report = false;
                    synchronized (info) {
                        if (info.runToken != token) {
                            return;
                        }
                        out.write(buf, 0, n);
                        info.downloadLength += n;
                        long now = System.nanoTime();
                        if (now - lastTime >= 500000000L) {
                            info.networkSpeed = (info.downloadLength - lastBytes) * 1000000000L / (now - lastTime);
                            lastTime = now;
                            lastBytes = info.downloadLength;
                            report = true;
                        }
                    }
                    if (report) {
                        postProgress(info);
                    }
                }
                out.close();
            }
            if (complete) {
                info.downloadLength = start;
            }
            if (!end(info, token, FINISH)) {
                return;
            }
            postProgress(info);
            postFinish(info);
        } catch (final Exception e) {
            if (!end(info, token, ERROR)) {
                return;
            }
            postProgress(info);
            final DownloadInfo i = info;
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    DownloadListener l = i.listener;
                    if (l != null) {
                        l.onError(i, String.valueOf(e.getMessage()), e);
                    }
                }
            });
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (response != null) {
                response.close();
            }
        }
    }

    /** Ends the worker's run in FINISH or ERROR; false when a pause or remove took the task first. */
    private synchronized boolean end(DownloadInfo info, Object token, int state) {
        if (info.runToken != token) {
            return false;
        }
        info.runToken = null;
        info.call = null;
        info.networkSpeed = 0;
        if (state == FINISH) {
            info.totalLength = info.downloadLength;
        }
        info.state = state;
        save();
        return true;
    }

    private void postProgress(final DownloadInfo info) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = info.listener;
                if (l != null) {
                    l.onProgress(info);
                }
            }
        });
    }

    private void postFinish(final DownloadInfo info) {
        Handler main = OkGo.getInstance().getDelivery();
        main.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = info.listener;
                if (l != null) {
                    l.onFinish(info);
                }
            }
        });
    }

    /** Loads the last run's tasks once a Context is known; unfinished ones come back as PAUSE, without listener. */
    private void ensureLoaded() {
        if (store != null) {
            return;
        }
        Context context = App.getTHApplication();
        if (context == null) {
            return;
        }
        store = new File(context.getFilesDir(), STORE_NAME);
        if (!store.isFile()) {
            return;
        }
        try {
            byte[] data = new byte[(int) store.length()];
            InputStream in = new FileInputStream(store);
            try {
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
            JSONArray array = JSON.parseArray(new String(data, "UTF-8"));
            for (int k = 0; k < array.size(); k++) {
                JSONObject o = array.getJSONObject(k);
                String key = o.getString("key");
                if (tasks.containsKey(key)) {
                    continue;
                }
                DownloadInfo info = new DownloadInfo(key, o.getString("url"), o.getString("fileName"),
                        o.getString("folder"), OkGo.get(o.getString("requestUrl")));
                int state = o.getIntValue("state");
                info.state = state == WAITING || state == DOWNLOADING ? PAUSE : state;
                info.totalLength = o.getLongValue("total");
                File file = new File(info.targetFolder, info.fileName);
                info.downloadLength = state == FINISH ? o.getLongValue("downloaded") : (file.isFile() ? file.length() : 0);
                tasks.put(key, info);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + store, e);
        }
    }

    /** Writes every task to the store (caller holds the lock). */
    private void save() {
        ensureLoaded();
        if (store == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (DownloadInfo info : tasks.values()) {
            JSONObject o = new JSONObject();
            o.put("key", info.taskKey);
            o.put("url", info.url);
            String requestUrl = info.url;
            try {
                requestUrl = info.request.getFullUrl();
            } catch (Exception ignored) {
            }
            o.put("requestUrl", requestUrl);
            o.put("fileName", info.fileName);
            o.put("folder", info.targetFolder);
            o.put("state", info.state);
            o.put("total", info.totalLength);
            o.put("downloaded", info.downloadLength);
            array.add(o);
        }
        try {
            File tmp = new File(store.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(array.toJSONString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(store)) {
                Log.w(TAG, "cannot write " + store);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot write " + store, e);
        }
    }
}
