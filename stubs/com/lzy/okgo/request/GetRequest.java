// Stand-in for OkGo's request.GetRequest (com.lzy.okgo, not served).
package com.lzy.okgo.request;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder builder(AbsCallback<?> callback) {
        // No query parameters or headers are added here, unlike OkGo.
        return new okhttp3.Request.Builder().url(url).get();
    }
}
