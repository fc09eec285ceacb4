/*
 * Common base for the offline cache list adapters: subclasses receive their data through setData,
 * and release just calls clear, which does nothing by default.
 */
package com.sybefen.plugin.trainhelper.adapters;

import android.widget.BaseAdapter;

/**
 * Base of the offline cache list adapters; the presenter hands the model's data in through setData.
 */
public abstract class OfflineBaseAdapter extends BaseAdapter {

    public abstract void setData(Object data);

    /**
     * Drops the data and references held by the adapter.
     */
    public void clear() {
    }

    /**
     * Called when the screen is released.
     */
    public void release() {
        clear();
    }
}
