// Stand-in for the host's event posted when the user signs out.
package com.mibetra.fs.pluginapi.refresh_event;

public class LogoutEvent {
}
