package com.sybefen.plugin.trainhelper.business.offlinecache.base;

import java.util.TimerTask;

class OfflineCacheBaseModel$1 extends TimerTask {
    Runnable runnable;
    OfflineCacheBaseModel model;

    @Override
    public void run() {
        // Posts to the model's handler so the runnable runs on the thread that built the model,
        // not on the timer thread.
        model.handler.post(runnable);
    }
}
