// Stand-in for the host app's alert dialog helper (com.mibetra.fs.dialogs); plug-in's callers only.
// Shows the plug-in's CommonDialog.
package com.mibetra.fs.dialogs;

import android.app.Activity;
import android.view.View;

public class ComDialog {

    /**
     * An alert with title, message and buttons; with showCancel false only the confirm button shows.
     * The other flags are those of CommonDialog.createDialog.
     */
    public static CommonDialog showDialog(Activity activity, String message, String title, String confirmText,
                                          String cancelText, boolean cancelAtBack, boolean ignoreListener,
                                          boolean dismissAfterBack, boolean showCancel,
                                          View.OnClickListener confirmEvent, View.OnClickListener cancelEvent) {
        return CommonDialog.createDialog(activity, message, title, confirmText, cancelText, cancelAtBack,
                ignoreListener, dismissAfterBack, showCancel ? 0 : 2, confirmEvent, cancelEvent);
    }
}
