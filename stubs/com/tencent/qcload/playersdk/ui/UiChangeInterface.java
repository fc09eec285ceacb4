// Stand-in for the player SDK's full-screen toggle handler (com.tencent.qcload.playersdk.ui); plug-in's callers only.
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {
    /** Called by VideoRootFrame.toggleFullScreen() before isFullScreen() flips. */
    void OnChange();
}
