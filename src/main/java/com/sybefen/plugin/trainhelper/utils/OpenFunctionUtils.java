/*
 * Holds an immutable pair of user id and token.
 */
package com.sybefen.plugin.trainhelper.utils;

/**
 * Open-platform identity handed to host pages.
 */
public class OpenFunctionUtils {

    /**
     * An open user: its id and the token of its corporation. empty stands for "no open user".
     */
    public static class OpenUser {
        /**
         * Both fields are final Strings, so the shared empty instance cannot be changed by any
         * holder.
         */
        public static final OpenUser empty = new OpenUser("", "");

        public final String userId;
        public final String token;

        public OpenUser(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }
    }
}
