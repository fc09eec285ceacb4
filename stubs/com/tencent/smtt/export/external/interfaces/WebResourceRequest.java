// Stand-in for the X5 web view's resource request (com.tencent.smtt.export.external.interfaces);
// plug-in's callers only.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    /**
     * Gives only the address here, while the X5 interface also reports the method, the headers and
     * whether it is for the main frame.
     */
    Uri getUrl();
}
