// Stand-in for the host app's X5 web view (com.sybefen.cmviews); plug-in's callers only. A plain
// com.tencent.smtt.sdk.WebView.
package com.sybefen.cmviews;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebViewEx extends WebView {

    public X5WebViewEx(Context context) {
        super(context);
    }

    public X5WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X5WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
