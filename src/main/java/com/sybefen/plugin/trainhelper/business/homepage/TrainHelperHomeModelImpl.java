/*
 * Model for the home screen. It makes two web requests, one for the undone task count and one for
 * an authorized H5 URL, and passes their success and error results straight to the caller's
 * IWebApiCallBack. It also runs a download-folder move off the calling thread. A caller may pass a
 * null callback; the request still runs and its result is dropped.
 */
package com.sybefen.plugin.trainhelper.business.homepage;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.GetTaskNumResult;
import com.sybefen.plugin.trainhelper.beans.UrlResult;
import com.sybefen.plugin.trainhelper.interfaces.IWebApiCallBack;
import com.sybefen.plugin.trainhelper.threadmanager.DiskIOThreadPool;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;

public class TrainHelperHomeModelImpl implements TrainHelperHomeContract.ITrainHelperHomeModel {
    private TrainHelperHomeContract.ITrainHelperHomePresenter presenter;

    @Override
    public void setPresenter(TrainHelperHomeContract.ITrainHelperHomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void getTaskNum(final IWebApiCallBack callBack) {
        // GetTaskNumResult is handed on unchanged; success goes through onTaskNumResult, which
        // only adds the null check.
        TrainHelperWebApiUtil.getUndoneTaskCount(new TrainhelperHttpCallback<GetTaskNumResult>() {
            @Override
            public void onSuccess(GetTaskNumResult result) {
                onTaskNumResult(result);
            }

            public void onTaskNumResult(GetTaskNumResult result) {
                if (callBack != null)
                    callBack.onSuccess(result);
            }

            @Override
            public void onError(CommonResult result) {
                if (callBack != null)
                    callBack.onError(result);
            }
        });
    }

    @Override
    public void moveFiles() {
        // Runs on a single-thread disk pool, so moves queued here run one at a time and off the
        // caller's thread.
        DiskIOThreadPool.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Elapsed time is logged around the move, e.g. a start at 1000 ms and an end at
                // 1250 ms logs "cost 250".
                long startTime = System.currentTimeMillis();
                FCLog.e("TrainHelperHomeModelImpl", "move file start " + "----------------------");
                TrainHelperUtil.moveDownloadDirToNewDir();
                long endTime = System.currentTimeMillis();
                FCLog.e("TrainHelperHomeModelImpl", "move file finish, cost " + (endTime - startTime) + "--------------------");
            }
        });
    }

    @Override
    public void getUrl(final IWebApiCallBack callBack) {
        if (callBack != null) {
            // onStart fires before the request is sent and carries no data.
            callBack.onStart();
        }
        // Same pattern as getTaskNum: onUrlResult forwards success when a callback was given, and
        // onError forwards failure.
        TrainHelperWebApiUtil.getAuthorizeH5Url(new TrainhelperHttpCallback<UrlResult>() {
            @Override
            public void onSuccess(UrlResult result) {
                onUrlResult(result);
            }

            public void onUrlResult(UrlResult result) {
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onError(CommonResult result) {
                if (callBack != null)
                    callBack.onError(result);
            }
        });
    }
}
