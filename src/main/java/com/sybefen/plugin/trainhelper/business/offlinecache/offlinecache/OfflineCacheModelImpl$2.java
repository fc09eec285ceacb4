package com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache;

 /**
  * Runnable that reloads its model; model must be set before run(), or run() throws
  * NullPointerException.
  */
 class OfflineCacheModelImpl$2 implements Runnable {OfflineCacheModelImpl model;

    @Override
    public void run() {
        model .reload();
    }
}
