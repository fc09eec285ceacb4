// Stand-in for OkGo 2.x's GET request (com.lzy.okgo.request); only what the plug-in calls.
package com.lzy.okgo.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Request.Builder newRequestBuilder() {
        return super.newRequestBuilder().get();
    }
}
