/*
 * Fetches an operation message from the server and, when the message carries a URL, opens that URL
 * in a web dialog over the requesting activity. requestOperationMessage passes
 * TrainHelperWebApiUtil a callback that holds only a weak reference to the activity. The
 * callback's onSuccess then decides whether the dialog can still be shown.
 */
package com.sybefen.plugin.trainhelper.business.Operation;

import android.text.TextUtils;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.OperationMessageResult;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;

import java.lang.ref.WeakReference;

public class TrainhelperOperationController {

    /**
     * 请求运营消息，有url时在activity上弹出网页窗口
     */
    public static void requestOperationMessage(BaseActivity activity) {
        MyWebApiCallBack callBack = new MyWebApiCallBack();
        callBack.activityRef = new WeakReference<BaseActivity>(activity);
        TrainHelperWebApiUtil.getOperationMessage(callBack);
    }

    private static class MyWebApiCallBack extends TrainhelperHttpCallback<OperationMessageResult> {
        /**
         * Weak, so the pending request does not keep the activity reachable; once the reference is
         * cleared, no dialog is shown.
         */
        private WeakReference<BaseActivity> activityRef;

        @Override
        public void onSuccess(OperationMessageResult result) {
            showOperationMessage(result);
        }

        /**
         * 收到消息并显示
         */
        public void showOperationMessage(OperationMessageResult result) {
            // Requires a non-empty URL and an activity that is still referenced and not finishing;
            // otherwise the message is dropped without a log.
            if (result != null && !TextUtils.isEmpty(result.url) && activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                TrainhelperWebViewModalDialogFragment.create(result.url)
                        .show(activityRef.get().getSupportFragmentManager(), null);
            }
        }

        @Override
        public void onError(CommonResult result) {
            FCLog.e("TrainhelperOperationController", "get getOperationMessage failed, reason = " + (result != null ? result.getErrorMessage() : "null, errCode = " + (result != null ? result.getErrorCode() : -1)));
        }
    }



}
