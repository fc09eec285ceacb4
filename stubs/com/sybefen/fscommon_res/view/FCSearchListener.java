// Stand-in for the host app's search bar listener (com.sybefen.fscommon_res.view); plug-in's callers only.
package com.sybefen.fscommon_res.view;

public interface FCSearchListener {
    /** The search key was pressed with this text. */
    void onSearch(String text);

    /** The cancel button was pressed. */
    void onCancel();

    void onTextChanged(CharSequence s);
}
