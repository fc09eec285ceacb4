// Stand-in for the host app's statistics error kinds (com.sybefen.stat_engine); plug-in's callers only.
package com.sybefen.stat_engine.statuscode;

public enum ErrTypeEnum {
    Net_Error(1),
    Biz_Error(2),
    Server_Error(3);

    private final int errorCode;

    ErrTypeEnum(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
