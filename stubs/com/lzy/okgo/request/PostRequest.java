// Stand-in for OkGo's request.PostRequest (com.lzy.okgo, not served): form post, multipart when a file is given.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * This request sends only form fields and files, since OkGo's upJson, upString and header methods
 * are absent.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest<T> params(String key, File file) {
        params.put(key, file);
        return this;
    }

    @Override
    protected okhttp3.Request.Builder builder(AbsCallback<?> callback) {
        RequestBody body;
        if (params.values().stream().anyMatch(v -> v instanceof File)) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() instanceof File) {
                    File f = (File) e.getValue();
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    multipart.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(f, MediaType.get(type != null ? type : "application/octet-stream")));
                } else {
                    multipart.addFormDataPart(e.getKey(), (String) e.getValue());
                }
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) form.add(e.getKey(), (String) e.getValue());
            body = form.build();
        }
        return new okhttp3.Request.Builder().url(url).post(new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Handler main = new Handler(Looper.getMainLooper());
                long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long current, last;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        current += byteCount;
                        long now = System.currentTimeMillis();
                        if (now - last >= 300 || current == total) {
                            last = now;
                            Progress progress = new Progress();
                            progress.currentSize = current;
                            progress.totalSize = total;
                            main.post(() -> callback.uploadProgress(progress));
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        });
    }
}
