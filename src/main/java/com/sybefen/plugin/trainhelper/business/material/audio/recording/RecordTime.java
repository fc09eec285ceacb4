/*
 * Holds elapsed minutes, seconds and centiseconds for a recording. updateTime has AudioRecordUtil
 * fill these fields from a byte offset, then calls each listener synchronously with this object.
 */
package com.sybefen.plugin.trainhelper.business.material.audio.recording;

import com.sybefen.plugin.trainhelper.utils.AudioRecordUtil;

import java.util.ArrayList;

/**
 * Description: 用于录制时进行计时
 */
public class RecordTime {
    public int minutes;
    public int seconds;
    public int centiseconds;// 百分之一秒
    /**
     * Set to null by clearListeners; updateTime then skips notification.
     */
    ArrayList<OnUpdateTimeLisener> listeners = new ArrayList<>();

    /**
     * Zeroes the fields without notifying any listener.
     */
    public void reset() {
        minutes = 0;
        seconds = 0;
        centiseconds = 0;
    }
    public void updateTime(long recordedBytes) {
        // Writes the time fields into this object before the listeners read them.
        AudioRecordUtil.computeTimeFromOffset(recordedBytes, this);
        if (listeners != null && listeners.size() > 0) {
            for (OnUpdateTimeLisener listener : listeners) {
                if (listener != null) {
                    listener.onTimeUpdated(this);
                }
            }
        }
    }

    public void addListener(OnUpdateTimeLisener l) {
        listeners.add(l);
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public interface OnUpdateTimeLisener {
        void onTimeUpdated(RecordTime t);
    }
}
