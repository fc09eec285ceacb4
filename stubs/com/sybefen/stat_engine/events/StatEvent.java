// Stand-in for the host app's statistics events (com.sybefen.stat_engine); plug-in's callers only.
package com.sybefen.stat_engine.events;

import com.sybefen.stat_engine.events.session.UeEventSession;

public class StatEvent {
    /** A user-experience session named by the joined ids. */
    public static UeEventSession ueEventSession(String... ids) {
        return new UeEventSession(android.text.TextUtils.join("_", ids));
    }
}
