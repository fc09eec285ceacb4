// Stand-in for the X5 web view's chrome client (com.tencent.smtt.sdk.WebChromeClient); the view hands
// it the android.webkit chrome callbacks through adapt(); plug-in's callers only.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * Forwards only title changes, while the X5 chrome client also receives progress, console and
     * dialog callbacks, which never reach it here.
     */
    android.webkit.WebChromeClient adapt(final WebView view) {
        return new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView v, String title) {
                WebChromeClient.this.onReceivedTitle(view, title);
            }
        };
    }
}
