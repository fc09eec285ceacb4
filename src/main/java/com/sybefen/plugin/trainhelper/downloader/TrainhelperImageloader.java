/*
 * Downloads a document file to disk and blocks the calling thread until the download ends.
 * download2DiskCache starts an OkGo request with the current cookies and saves the file in the
 * cache directory, or the office directory when the cache has none. It then waits on a lock. The
 * success and error callbacks set shared flags and notify the lock, which releases the wait and
 * returns whether the file arrived.
 */
package com.sybefen.plugin.trainhelper.downloader;

import android.content.Context;
import android.support.annotation.Nullable;

import com.sybefen.plugin.trainhelper.utils.AttachLoad;
import com.sybefen.plugin.trainhelper.utils.CookieUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperFileUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 *  下载文件并阻塞等待结果，缓存至磁盘缓存目录（无目录时使用文件工具类提供的目录）中
 * */
public class TrainhelperImageloader extends BaseImageDownloader {
    private Context appContext;

    public TrainhelperImageloader(Context context) {
        super(context);
        appContext = context;
    }

    public boolean download2DiskCache(String mediaNPath, Object data, final DiskCache cache, IoUtils.CopyListener callback) {
        // Empty array used only as a monitor shared by the caller and the callbacks.
        final byte[] lock = new byte[]{};
        final BoolObject result = new BoolObject(false);
        final BoolObject done = new BoolObject(false);
        // The saved file name is the media path plus "0", and the same name goes into the download
        // URL.
        String fullUrl = AttachLoad.buildDownloadUrl(mediaNPath, mediaNPath + "0");
        String dirPath = cache.getDirectory() != null?cache.getDirectory().getAbsolutePath():  TrainHelperFileUtil.getOfficeDir();
        OkGo.get(fullUrl).addCookies(CookieUtils.getOkHttpCookies()).execute(new FileCallback(dirPath, mediaNPath + "0") {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                onFileReceived(file,call,response);
            }

            @Override
            public void onBefore(BaseRequest request) {
            }

            public void onFileReceived(File file, Call call, Response response) {
                synchronized (lock) {
                    result.setValue(true);
                    done.setValue(true);
                    lock.notify();
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                // The superclass handler runs first; then the waiter is released with a false
                // result.
                super.onError(call, response, e);
                synchronized (lock) {
                    result.setValue(false);
                    done.setValue(true);
                    lock.notify();
                }
            }
        });

        // The callbacks set a completion flag, so a notify sent before this wait begins is not
        // lost; no timeout is given.
        synchronized (lock) {
            try {
                while (!done.getValue()) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Returns false on error, and also when an interrupt ends the wait early.
        return result.getValue();
    }
    /**
     * Mutable holder, because the anonymous callback can only capture final references.
     */
    static class BoolObject{
        public boolean getValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }

        boolean value;
        BoolObject(boolean value){
            this.value = value;
        }
    }
}
