// Stand-in for the host app's font size setting (com.mibetra.fs.pluginapi); plug-in's callers only.
package com.mibetra.fs.pluginapi;

import java.util.ArrayList;

public interface ISizeControl {
    /** Factor applied to text sizes; 1.0 is the default size. */
    float getFontSizeRate();

    /** Packages whose views keep their own text sizes (matched by substring); null when none. */
    ArrayList<String> getNot_allow_pkgs();
}
