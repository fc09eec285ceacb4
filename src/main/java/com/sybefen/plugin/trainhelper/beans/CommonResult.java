/*
 * Base for response objects. It carries an error code, a server message, an error category
 * (timeout, business or network) and a flag marking cached data. getErrorMessage turns these into
 * text for display, preferring a client message looked up from the code for business errors.
 * errorTick reports the same result to a statistics session, choosing between an error tick and a
 * plain end tick.
 */
package com.sybefen.plugin.trainhelper.beans;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.sybefen.lib.pay.stat_event.StatEventManager;
import com.sybefen.stat_engine.events.session.UeEventSession;
import com.sybefen.stat_engine.statuscode.ErrTypeEnum;
import com.sybefen.stat_engine.statuscode.ErrorType;

import java.io.Serializable;

public class CommonResult implements Serializable {
    /**
     * 超时
     */
    public static final int ERROR_TYPE_TIME_OUT = 0;
    /**
     * 业务异常
     */
    public static final int ERROR_TYPE_BIZ = 1;
    /**
     * 网络错误等
     */
    public static final int ERROR_TYPE_NET = 2;
    /**
     * serialize = false keeps the code and message out of JSON output, but it does not stop them
     * being read when decoding.
     */
    @JSONField(serialize = false)
    int errorCode;
    @JSONField(serialize = false)
    String errorMessage;
    /**
     * Defaults to 0, which is ERROR_TYPE_TIME_OUT, so a result built with the no-argument
     * constructor counts as a timeout until the type is set.
     */
    int errorType;
    boolean fromCache;//是否是缓存数据

    public CommonResult() {
    }

    public CommonResult(int errorCode, String errorMessage, int errorType) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * Falls back to 未知异常 when nothing better exists. For example, a type of 1 with a code that
     * ErrorCode maps to a non-empty message returns that message even if errorMessage is set. A
     * type of 2 with an empty errorMessage returns the fallback.
     */
    public String getErrorMessage() {
        String errorMsg = "未知异常";
        if (errorType == ERROR_TYPE_BIZ) {
            String clientMsg = ErrorCode.getClientMsg(errorCode);
            if (!TextUtils.isEmpty(clientMsg)) {
                errorMsg = clientMsg;
            } else {
                if (!TextUtils.isEmpty(errorMessage)) {
                    errorMsg = errorMessage;
                }
            }
        } else {
            if (!TextUtils.isEmpty(errorMessage)) {
                errorMsg = errorMessage;
            }
        }
        return errorMsg;
    }

    /**
     * Does nothing if either argument is null. A network error becomes an error tick only while
     * the device is online and the code is not -1, -4 or -5; otherwise the session just ends.
     * Every other type, timeouts included, is reported as a business error, except the SERVER_BUSY
     * and SYSTEM_ERROR codes, which are reported as server errors.
     */
    public static void errorTick(UeEventSession session, CommonResult commonResult) {
        if (session != null && commonResult != null) {
            if (commonResult.getErrorType() == ERROR_TYPE_NET) {
                boolean flag = true;
                StatEventManager statEventManager = StatEventManager.getInstance();
                if (!statEventManager.isNetWorkAvailable()) {
                    flag = false;
                } else if (commonResult.getErrorCode() == -1) {
                    flag = false;
                } else if (commonResult.getErrorCode() == -5) {
                    flag = false;
                } else if (commonResult.getErrorCode() == -4) {
                    flag = false;
                }

                if (flag) {
                    // The message passed is the display text from getErrorMessage, not the raw
                    // field.
                    session.errorTick(ErrorType.newInstance(commonResult.getErrorCode(), commonResult.getErrorMessage()));
                } else {
                    session.endTick();
                }
            } else if (commonResult.getErrorCode() != ErrorCode.SERVER_BUSY.getErrorCode() &&
                    commonResult.getErrorCode() != ErrorCode.SYSTEM_ERROR.getErrorCode()) {
                session.errorTick(ErrorType.newInstance(ErrTypeEnum.Biz_Error, String.valueOf(commonResult.getErrorCode()), commonResult.getErrorMessage()));
            } else {
                session.errorTick(ErrorType.newInstance(ErrTypeEnum.Server_Error, String.valueOf(commonResult.getErrorCode()), commonResult.getErrorMessage()));
            }

        }
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }
}
