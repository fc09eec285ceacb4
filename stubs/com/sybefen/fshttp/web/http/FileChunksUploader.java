// Stand-in for the host app's chunked file uploader (com.sybefen.fshttp); plug-in's callers only.
// Wire format (server replacement): GET tokenUrl -> {"token"}; POST start (form token, fileName,
// fileSize); POST chunk (multipart: token, index, the file part); POST complete (form token).
// A non-2xx answer fails the upload with its body as message.
package com.sybefen.fshttp.web.http;

import com.alibaba.fastjson.JSON;
import com.sybefen.fshttp.web.http.beans.TokenInfo;
import com.sybefen.fshttp.web.http.beans.UploadFileInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileChunksUploader {
    private final long chunkSize;
    private final String startPath, chunkPath, completePath;
    private volatile boolean cancelled;
    private volatile boolean idle = true;
    private volatile Call current;

    /** Relative paths are taken under WebApiUtils.requestUrl; extraParams: the plug-in passes null. */
    public FileChunksUploader(long chunkSize, String startPath, String chunkPath, String completePath,
                              Map<String, String> extraParams) {
        this.chunkSize = chunkSize;
        this.startPath = startPath;
        this.chunkPath = chunkPath;
        this.completePath = completePath;
    }

    /** Blocking; null when no token could be had. params: the plug-in passes null. */
    public TokenInfo getTokenInfo(String tokenUrl, Map<String, String> params) {
        try {
            // callers join the base and "/video/..." into a "//" the server would refuse
            String body = call(new Request.Builder().url(tokenUrl.replaceAll("(?<!:)/{2,}", "/")).build());
            TokenInfo info = new TokenInfo();
            info.mToken = JSON.parseObject(body).getString("token");
            return info.mToken == null ? null : info;
        } catch (Exception e) {
            return null;
        }
    }

    /** Blocking until the file is uploaded, has failed or was cancelled; callbacks on this thread. */
    public void postFile(TokenInfo token, UploadFileInfo file, String tokenUrl, FileUploadCallBack callBack) {
        idle = false;
        cancelled = false;
        try {
            callBack.onStart();
            call(new Request.Builder().url(abs(startPath)).post(form("token", token.mToken,
                    "fileName", file.fileName, "fileSize", String.valueOf(file.fileSize))).build());
            byte[] buf = new byte[(int) chunkSize];
            long sent = 0;
            int index = 0;
            try (RandomAccessFile in = new RandomAccessFile(file.filePath, "r")) {
                while (sent < file.fileSize) {
                    if (cancelled) {
                        callBack.onCancel();
                        return;
                    }
                    int n = in.read(buf, 0, (int) Math.min(chunkSize, file.fileSize - sent));
                    if (n < 0) {
                        throw new IOException("file shorter than " + file.fileSize);
                    }
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("token", token.mToken).addFormDataPart("index", String.valueOf(index))
                            .addFormDataPart(file.name, file.fileName,
                                    RequestBody.create(MediaType.parse("application/octet-stream"), buf, 0, n));
                    call(new Request.Builder().url(abs(chunkPath)).post(body.build()).build());
                    sent += n;
                    index++;
                    callBack.onProgress(sent, file.fileSize);
                }
            }
            if (cancelled) {
                callBack.onCancel();
                return;
            }
            call(new Request.Builder().url(abs(completePath)).post(form("token", token.mToken)).build());
            callBack.onSuccess();
        } catch (Exception e) {
            if (cancelled) {
                callBack.onCancel();
            } else {
                callBack.onFail(e.getMessage());
            }
        } finally {
            idle = true;
        }
    }

    /** Aborts a running postFile, which then reports onCancel. */
    public void cancel() {
        cancelled = true;
        Call c = current;
        if (c != null) {
            c.cancel();
        }
    }

    public boolean isIdle() {
        return idle;
    }

    private String abs(String path) {
        return path.startsWith("http") ? path : WebApiUtils.requestUrl + path.replaceFirst("^/", "");
    }

    private RequestBody form(String... kv) {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            b.add(kv[i], String.valueOf(kv[i + 1]));
        }
        return b.build();
    }

    private String call(Request request) throws IOException {
        current = WebApiUtils.CLIENT.newCall(request);
        try (Response r = current.execute()) {
            String body = r.body() == null ? "" : r.body().string();
            if (!r.isSuccessful()) {
                throw new IOException(body.isEmpty() ? "HTTP " + r.code() : body);
            }
            return body;
        } finally {
            current = null;
        }
    }
}
