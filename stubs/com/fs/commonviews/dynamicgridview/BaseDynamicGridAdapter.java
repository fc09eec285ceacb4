// Stand-in for the host app's dynamic grid adapter base (com.fs.commonviews.dynamicgridview); plug-in's callers only.
package com.fs.commonviews.dynamicgridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private Context context;
    private final List<Object> items = new ArrayList<>();

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
