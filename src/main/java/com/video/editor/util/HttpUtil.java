/*
 * Starts asynchronous GET downloads whose response bodies report read progress through
 * ProgressResponseBody. A base client, copied from OkGo's client, sets 10 s connect, 30 s read and
 * 10 s write timeouts. Each download builds a one-off copy of it with a progress interceptor, so
 * other requests made with the base client report nothing.
 */
package com.video.editor.util;

import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    public static OkHttpClient sharedClient;

    private static OkHttpClient defaultClient = OkGo.getInstance().getOkHttpClient().newBuilder()
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
            .build();



    /**
     * 异步 GET 请求，通过 listener 回调下载进度
     * @param url 请求地址
     * @param listener 进度监听器
     * @param callback 请求回调
     * @return 已加入队列的 Call，可用这个 Call 取消任务
     */
    public static Call downloadFile(String url, final ProgressResponseBody.ProgressListener listener, Callback callback) {
        OkHttpClient.Builder newBuilder = defaultClient.newBuilder();//copy defaultClient
        // As a network interceptor, it wraps the body received from the network. Progress is
        // reported only while the callback reads that body.
        newBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), listener))
                        .build();
            }
        });
        OkHttpClient copyClient = newBuilder.build(); // 只为这次请求添加进度拦截器
        Request request = new Request.Builder().url(url).build();
        Call call = copyClient.newCall(request);
        call.enqueue(callback);
        return call;
    }
}
