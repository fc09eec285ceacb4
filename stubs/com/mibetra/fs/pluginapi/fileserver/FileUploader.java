// Stand-in for the host file server's uploader: each task runs on one worker thread, reports state 1,
// KiB progress while the file goes up (multipart field "file" to <base>file/upload, answer {"tempPath"}),
// hands the temp path to the business callback, waits for setTaskResult, then reports 4 (or 2).
package com.mibetra.fs.pluginapi.fileserver;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadProgressCallback;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadStateCallback;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadTaskInfo;
import com.mibetra.fs.pluginapi.fileserver.upload.IFileUploaderBusinessCallback;
import com.sybefen.fshttp.web.http.WebApiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

class FileUploader implements IFileUploader {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<FileUploadStateCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    private final List<FileUploadProgressCallback> progressCallbacks = new CopyOnWriteArrayList<>();
    private final Map<Integer, Boolean> results = new ConcurrentHashMap<>();
    private final Map<Integer, CountDownLatch> waiting = new ConcurrentHashMap<>();
    private volatile IFileUploaderBusinessCallback businessCallback;
    private String loaderId;

    @Override
    public IFileUploaderBusinessCallback getBusinessCallback() {
        return businessCallback;
    }

    @Override
    public void setBusinessCallback(IFileUploaderBusinessCallback callback) {
        businessCallback = callback;
    }

    @Override
    public FileUploadTaskInfo addTask(Context context, final String name, final String path) {
        final FileUploadTaskInfo task = new FileUploadTaskInfo();
        task.id = NEXT_ID.getAndIncrement();
        waiting.put(task.id, new CountDownLatch(1));
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task, name, path);
            }
        });
        return task;
    }

    private void runTask(final FileUploadTaskInfo task, String name, String path) {
        state(task, 1);
        boolean ok = false;
        try {
            final File file = new File(path);
            final long total = file.length();
            String fileName = name != null ? name : file.getName();
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public long contentLength() {
                    return total;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    long reported = 0;
                    try (InputStream in = new FileInputStream(file)) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            sink.write(buf, 0, n);
                            sent += n;
                            if (sent - reported >= 64 * 1024 || sent == total) {
                                reported = sent;
                                progress(task.id, (int) (sent / 1024), (int) (total / 1024));
                            }
                        }
                    }
                }
            };
            MultipartBody multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName, body).build();
            String tempPath;
            try (Response r = CLIENT.newCall(new Request.Builder().url(WebApiUtils.requestUrl + "file/upload")
                    .post(multipart).build()).execute()) {
                if (!r.isSuccessful()) {
                    throw new IOException("HTTP " + r.code());
                }
                tempPath = JSON.parseObject(r.body().string()).getString("tempPath");
            }
            IFileUploaderBusinessCallback cb = businessCallback;
            if (cb != null) {
                cb.onTempFileUploader(task, tempPath, 0);
                waiting.get(task.id).await(5, TimeUnit.MINUTES);
                ok = Boolean.TRUE.equals(results.remove(task.id));
            } else {
                ok = true;
            }
        } catch (Exception e) {
            ok = false;
        } finally {
            waiting.remove(task.id);
        }
        state(task, ok ? 4 : 2);
    }

    private void state(FileUploadTaskInfo task, int state) {
        for (FileUploadStateCallback cb : stateCallbacks) {
            cb.onStateChanged(task, state);
        }
    }

    private void progress(int id, int curK, int totalK) {
        for (FileUploadProgressCallback cb : progressCallbacks) {
            cb.onProgressChanged(id, curK, totalK);
        }
    }

    @Override
    public void setLoaderId(String id) {
        loaderId = id;
    }

    @Override
    public String getLoaderId() {
        return loaderId;
    }

    @Override
    public void addProgressCallback(FileUploadProgressCallback callback) {
        progressCallbacks.add(callback);
    }

    @Override
    public void addStateCallback(FileUploadStateCallback callback) {
        stateCallbacks.add(callback);
    }

    @Override
    public void removeStateCallback(FileUploadStateCallback callback) {
        stateCallbacks.remove(callback);
    }

    @Override
    public void setTaskResult(int taskId, boolean succeed) {
        results.put(taskId, succeed);
        CountDownLatch latch = waiting.get(taskId);
        if (latch != null) {
            latch.countDown();
        }
    }
}
