// Stand-in for the host's network observer (com.lidroid.xutils.net); plug-in's callers only.
package com.lidroid.xutils.net;

public abstract class FSNetObserver {

    /** Called on the main thread when connectivity changes. */
    public abstract void notify(NetAction netAction);

    /** A snapshot of the connection state. */
    public static class NetAction {
        private final boolean available;
        private final boolean wifi;

        public NetAction(boolean available, boolean wifi) {
            this.available = available;
            this.wifi = wifi;
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean isWifi() {
            return wifi;
        }
    }
}
