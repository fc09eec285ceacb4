// Stand-in for the host app's web view (com.sybefen.cmviews); plug-in's callers only. A plain android.webkit.WebView.
package com.sybefen.cmviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView {

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
