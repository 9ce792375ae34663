// Stand-in for OkGo's request.base.Request (com.lzy.okgo, not served): runs the call on OkGo's OkHttpClient, callbacks on the main looper.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    protected final String url;
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder builder(AbsCallback<?> callback);

    public void execute(AbsCallback<?> callback) {
        run(callback);
    }

    private <X> void run(AbsCallback<X> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request request;
        try {
            request = builder(callback).tag(tag).build();
        } catch (RuntimeException e) {
            main.post(() -> callback.onError(new Response<>(null, e)));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) main.post(() -> callback.onError(new Response<>(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    // Any non-2xx status fails here, whereas OkGo reports an error only for 404 or
                    // for 500 and above, and converts other bodies.
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + " " + request.url());
                    X body = callback.convertResponse(r);
                    main.post(() -> callback.onSuccess(new Response<>(body, null)));
                } catch (Throwable e) {
                    main.post(() -> callback.onError(new Response<>(null, e)));
                }
            }
        });
    }
}
