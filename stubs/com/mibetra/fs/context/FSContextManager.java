// Stand-in for the host's user context (com.mibetra.fs.context): the account and the user's directories
// under the app's external files dir (internal files dir when there is none); plug-in's callers only.
package com.mibetra.fs.context;

import android.app.ActivityThread;
import android.content.Context;

import com.mibetra.fs.pluginapi.Account;
import com.mibetra.fs.pluginapi.AccountManager;

import java.io.File;

public class FSContextManager {

    public static UserContext getCurUserContext() {
        return new UserContext(AccountManager.getAccount());
    }

    public static class UserContext {
        private final Account account;

        UserContext(Account account) {
            this.account = account;
        }

        public Account getAccount() {
            return account;
        }

        public SDOperator getSDOperator() {
            return new SDOperator(account);
        }
    }

    public static class SDOperator {
        private final Account account;

        SDOperator(Account account) {
            this.account = account;
        }

        private static File dir(File parent, String name) {
            File f = new File(parent, name);
            f.mkdirs();
            return f;
        }

        /** The app's external files dir. */
        public File getExternalDir() {
            Context context = ActivityThread.currentApplication();
            File base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
            base.mkdirs();
            return base;
        }

        private File getUserDir() {
            return dir(getExternalDir(), account.getEnterpriseAccount() + "_" + account.getEmployeeId());
        }

        /** The user's download dir; its parent is the user's own dir. */
        public File getUserDownFilePath() {
            return dir(getUserDir(), "download");
        }

        public File getExternalDirForAudio() {
            return dir(getUserDir(), "audio");
        }
    }
}
