// Stand-in for the host app's search history list (com.sybefen.fscommon_res.common_view); plug-in's callers only.
// Keeps the keys searched under a history key in SharedPreferences (newest first), shows those matching the
// typed text and reports a tapped key; the footer clears the history.
package com.sybefen.fscommon_res.common_view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sybefen.fscommon_res.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryListView extends ListView {

    public interface OnHistoryClickListener {
        void onHistoryClick(String key);
    }

    private static final String PREFS_NAME = "fs_search_history";
    private static final int MAX_HISTORY = 10;

    private final List<String> history = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final View clearRow;
    private String historyKey;
    private CharSequence filter = "";
    private boolean mIsTrainhelper;

    public HistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.searchhistory_list_foot, this, false);
        clearRow = footer.findViewById(R.id.llyt_delete_history);
        clearRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                history.clear();
                save();
                refresh();
            }
        });
        addFooterView(footer, null, false);
        adapter = new ArrayAdapter<>(context, R.layout.searchhistory_list_item, R.id.textView_string, shown);
        setAdapter(adapter);
        refresh();
    }

    /** Loads the history kept under this key. */
    public void setHistoryKey(String key) {
        historyKey = key;
        history.clear();
        String saved = prefs().getString(key, null);
        if (saved != null) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    history.add(array.getString(i));
                }
            } catch (JSONException e) {
                history.clear();
            }
        }
        refresh();
    }

    public void setmIsTrainhelper(boolean isTrainhelper) {
        mIsTrainhelper = isTrainhelper;
    }

    /** Puts the key first (once) and saves the history. */
    public void addHistory(String key) {
        if (key == null) {
            return;
        }
        history.remove(key);
        history.add(0, key);
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        save();
        refresh();
    }

    /** Shows the list again with the keys that contain this text (all keys for an empty text). */
    public void filterHistory(CharSequence text) {
        filter = text == null ? "" : text;
        refresh();
        setVisibility(View.VISIBLE);
    }

    public void setOnHistoryClickListener(final OnHistoryClickListener l) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (l != null && item instanceof String) {
                    l.onHistoryClick((String) item);
                }
            }
        });
    }

    private void refresh() {
        String f = filter.toString().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (String key : history) {
            if (f.isEmpty() || key.toLowerCase(Locale.ROOT).contains(f)) {
                shown.add(key);
            }
        }
        adapter.notifyDataSetChanged();
        clearRow.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void save() {
        if (historyKey == null) {
            return;
        }
        prefs().edit().putString(historyKey, new JSONArray(history).toString()).apply();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
