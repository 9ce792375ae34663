// Stand-in for OkGo's OkGo (com.lzy.okgo, not served): makes requests and cancels them on one OkHttpClient,
// whose requests go where the content-server setting says (example.content.ContentServer).
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import example.content.ContentServer;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    /**
     * The client is built once, at class load, with the content-server interceptor, whereas the
     * real OkGo takes its client through init.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ContentServer::route).build();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : client.dispatcher().queuedCalls()) if (tag.equals(call.request().tag())) call.cancel();
        for (Call call : client.dispatcher().runningCalls()) if (tag.equals(call.request().tag())) call.cancel();
    }

    public void cancelAll() {
        client.dispatcher().cancelAll();
    }
}
