// Stand-in for the host's event posted when a user signs in.
package com.mibetra.fs.pluginapi.refresh_event;

public class LoginEvent {
}
