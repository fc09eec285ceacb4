/*
 * Runnable that, when run, seeks the owner's player frame to the stored position in milliseconds.
 */
package com.sybefen.plugin.trainhelper.business.coursedetail;

class SeekTask implements Runnable {
    long position;
    VideoPlayerPresenterImpl owner;

    @Override
    public void run() {
        owner.playerFrame.seekToTimeMillis(position);
    }
}
