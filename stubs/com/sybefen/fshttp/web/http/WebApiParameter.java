// Stand-in for the host app's web API parameter (com.sybefen.fshttp); plug-in's callers only.
package com.sybefen.fshttp.web.http;

public class WebApiParameter {
    public final String name;
    public final Object value;

    public WebApiParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
