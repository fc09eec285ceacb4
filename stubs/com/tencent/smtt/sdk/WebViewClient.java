// Stand-in for the X5 web view's client (com.tencent.smtt.sdk.WebViewClient); the view hands it the
// android.webkit client callbacks through adapt(); plug-in's callers only.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    /**
     * Only these two callbacks reach the client, so overrides for page start, page finish and load
     * errors are never called here, unlike X5.
     */
    android.webkit.WebViewClient adapt(final WebView view) {
        return new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return WebViewClient.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView v, final android.webkit.WebResourceRequest request,
                                            android.webkit.WebResourceResponse response) {
                // The platform response is dropped and an empty one passed on, while X5 hands over
                // the real response.
                WebViewClient.this.onReceivedHttpError(view, new WebResourceRequest() {
                    @Override
                    public android.net.Uri getUrl() {
                        return request.getUrl();
                    }
                }, new WebResourceResponse());
            }
        };
    }
}
