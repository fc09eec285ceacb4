// Stand-in for the X5 web view's resource response (com.tencent.smtt.export.external.interfaces),
// carrying the status that the android.webkit response reports; plug-in's callers only.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {

    private final int statusCode;
    private final String reasonPhrase;

    public WebResourceResponse(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
