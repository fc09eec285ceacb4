// Stand-in for the host app's search bar (com.sybefen.fscommon_res.view); plug-in's callers only.
// An edit box with a clear button and a cancel button; the keyboard's search/enter key searches.
package com.sybefen.fscommon_res.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybefen.fscommon_res.R;

public class FCSearchBar extends LinearLayout {
    private final EditText editText;
    private final View clearButton;
    private FCSearchListener listener;

    public FCSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fc_search_bar, this, true);
        editText = (EditText) findViewById(R.id.search_edit_text);
        clearButton = findViewById(R.id.searchbar_del);
        View cancel = findViewById(R.id.searchbar_cancel);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (listener != null) {
                    listener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.onSearch(getText());
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setSearchHintText(String hint) {
        editText.setHint(hint);
    }

    public void setFCSearchListener(FCSearchListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /** Sets the text with the cursor at its end. */
    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public EditText getSearchEditTextView() {
        return editText;
    }
}
