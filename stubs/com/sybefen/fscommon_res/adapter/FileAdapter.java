// Stand-in for the host app's local file list adapter (com.sybefen.fscommon_res.adapter); plug-in's callers only.
// Rows show icon, name, size and date; a file is marked selected while the shared selection map holds its path.
package com.sybefen.fscommon_res.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetra.fs.pluginapi.file.beans.FileInfo;
import com.sybefen.fscommon_res.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FileAdapter extends BaseAdapter {
    private final Context context;
    private List<FileInfo> files;
    private HashMap<String, FileInfo> selected;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public FileAdapter(Context context, List<FileInfo> files) {
        this.context = context;
        this.files = files;
    }

    /** The selection map, keyed by path and shared with the caller. */
    public void a(HashMap<String, FileInfo> selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    /** The files to list. */
    public void a(ArrayList<FileInfo> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        }
        FileInfo info = files.get(position);
        // The map decides; the flag follows it so the caller's toggle reads the shown state.
        info.isSelect = selected != null && info.Path != null && selected.containsKey(info.Path);

        String name = info.localName;
        if (name == null && info.Path != null) {
            name = new File(info.Path).getName();
        }
        ((ImageView) convertView.findViewById(R.id.file_icon)).setImageResource(iconOf(name));
        ((TextView) convertView.findViewById(R.id.file_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.file_size)).setText(Formatter.formatFileSize(context, info.Size));
        ((TextView) convertView.findViewById(R.id.file_lastmodified)).setText(dateFormat.format(new Date(info.lastModified)));
        ((CheckBox) convertView.findViewById(R.id.checkBox_adduser)).setChecked(info.isSelect);
        return convertView;
    }

    private static int iconOf(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (n.matches(".*\\.(mp4|3gp|mov|avi|mkv|wmv|flv|m4v|rmvb)$")) {
            return R.drawable.ft_video;
        }
        if (n.matches(".*\\.(mp3|wav|amr|aac|m4a|ogg|wma|flac)$")) {
            return R.drawable.ft_audio;
        }
        return R.drawable.ft_other;
    }
}
