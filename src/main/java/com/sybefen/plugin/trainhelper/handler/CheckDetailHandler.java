/*
 * Handles a bridge action that switches to another course. It reads the same fields as the
 * courseware switch but takes the course id from the top-level courseID key. When the current
 * activity implements TrainHelperJsCallBack.ITrainHelper, the course is refreshed in place;
 * otherwise TrainHelperDetailActivity is started with the values as extras. A null payload or any
 * exception yields the invalid-parameter callback.
 */
package com.sybefen.plugin.trainhelper.handler;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.business.coursedetail.TrainHelperDetailActivity;
import com.sybefen.plugin.trainhelper.utils.ActivityJumpUtil;

public class CheckDetailHandler extends BaseActionHandler {

    @Override
    public void handle(Activity context, String action, JSONObject data, int seq, BaseJavascriptBridge.WVJBResponseCallback jsCallBack) {
        FCLog.i("action:" + action + ":data:" + data + ":jsCallBack:" + jsCallBack);
        try {
            if (data != null) {
                int trainHelperSourceType = 0;
                String ea = "";
                int trainType = 0;
                String extendParamsMap = "";
                if (data.containsKey("ea") && data.containsKey("trainType")) {
                    // If trainType is present but null, unboxing throws and the catch reports an
                    // invalid parameter. Any value other than 1 leaves the defaults, so a supplied
                    // ea is then ignored.
                    int type = data.getInteger("trainType");
                    if (type == 1) {
                        // cross-enterprise course source
                        trainHelperSourceType = 2;
                        ea = data.getString("ea");
                        trainType = data.getInteger("trainType");

                    }
                }
                if (data.containsKey("extendParamsMap")) {
                    extendParamsMap = data.getString("extendParamsMap");
                }
                if (context instanceof TrainHelperJsCallBack.ITrainHelper) {
                    TrainHelperJsCallBack.ITrainHelper iTrainHelper = (TrainHelperJsCallBack.ITrainHelper) context;
                    // A missing courseID is passed on as null rather than rejected; only the null
                    // payload check and thrown exceptions lead to the invalid-parameter result.
                    iTrainHelper.refreshCourse(data.getString("courseID"), trainHelperSourceType, ea, trainType, extendParamsMap);
                } else {
                    Intent intent = new Intent(context, TrainHelperDetailActivity.class);
                    intent.putExtra("ea", ea);
                    intent.putExtra("trainType", trainType);
                    intent.putExtra("trainHelperSourceType", trainHelperSourceType);
                    intent.putExtra("extendParamsMap", extendParamsMap);
                    intent.putExtra("courseId", data.getString("courseID"));
                    ActivityJumpUtil.startIntentIfPresent(context, intent);
                }
                sendCallbackOfSuccess();
            } else {
                sendCallbackOfInvalidParameter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendCallbackOfInvalidParameter();
        }
    }
}
