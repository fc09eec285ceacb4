// Stand-in for the host app's statistics error record (com.sybefen.stat_engine); plug-in's callers only.
package com.sybefen.stat_engine.statuscode;

public class ErrorType {
    public final ErrTypeEnum type;
    public final String code;
    public final String message;

    private ErrorType(ErrTypeEnum type, String code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    /** A network error with its code. */
    public static ErrorType newInstance(int code, String message) {
        return new ErrorType(ErrTypeEnum.Net_Error, String.valueOf(code), message);
    }

    public static ErrorType newInstance(ErrTypeEnum type, String code, String message) {
        return new ErrorType(type, code, message);
    }

    @Override
    public String toString() {
        return type + "[" + code + "] " + message;
    }
}
