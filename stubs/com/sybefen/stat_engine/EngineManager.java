// Stand-in for the host app's statistics engine manager (com.sybefen.stat_engine); plug-in's callers only.
package com.sybefen.stat_engine;

public class EngineManager {
    /** Debug build of the host: set by the system property "stat.debug" (false when absent). */
    public static boolean isDeBugType() {
        return Boolean.getBoolean("stat.debug");
    }
}
