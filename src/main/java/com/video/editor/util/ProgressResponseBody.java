package com.video.editor.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Progress is counted only as the caller reads through source(), and it reaches the listener on
 * the main thread.
 */
public class ProgressResponseBody extends ResponseBody {

    public static final String TAG = "com.video.editor.util.ProgressResponseBody";

    private ResponseBody responseBody;

    /**
     * progress listener
     */
    private ProgressListener listener;

    /**
     * buffer
     */
    private BufferedSource bufferedSource;

    /**
     * handler class to return data to the main thread
     */
    private Handler handler;

    /**
     * Construct functions
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {

        this.responseBody = responseBody;

        this.listener = listener;

        // handler is always null at this point, so every body gets its own handler on the main
        // looper.
        if (handler == null) {
            //在主线程 looper 上创建 handler 对象
            handler = new MyHandler();
        }

    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    /**
     * Rewrite the source method to create an OKIO buffering mechanism
     *
     * @return BufferedSource
     */
    @Override
    public BufferedSource source() {

        // The same wrapped instance must be returned each time, or the byte count would restart
        // from zero.
        if (bufferedSource == null) {

            // Generate wrapped source
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));

        }

        return bufferedSource;

    }

    /**
     * Custom source class that counts the bytes read
     *
     * @param source the source to wrap
     * @return a source that reports the read progress
     */
    private Source wrapSource(Source source) {

        return new ForwardingSource(source) {

            long bytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                // This runs on whichever thread reads the body, so progress goes through the
                // handler instead of calling the listener directly.
                long bytesReadOnce = super.read(sink, byteCount);

                // Accumulate the bytes read
                bytesRead += bytesReadOnce != -1 ? bytesReadOnce : 0;

                // Send a message
                Message message = Message.obtain();

                message.what = 1;

                ProgressModel progressModel;

                // If contentLength() is -1 (unknown), done is never true. Example: length 1000,
                // reads of 512 and 488 send (512,1000,false) and (1000,1000,true), and the final
                // -1 read sends (1000,1000,true) again.
                if (bytesRead == contentLength()) {
                    // Read complete
                    progressModel = new ProgressModel(bytesRead, contentLength(), true);

                } else {
                    progressModel = new ProgressModel(bytesRead, contentLength(), false);
                }

                message.obj = progressModel;

                handler.sendMessage(message);

                return bytesReadOnce;
            }
        };
    }

    /**
     * Custom listener
     */
    public interface ProgressListener {

        void onProgress(long bytesRead, long totalBytes, boolean done);

    }

    /**
     * Non-static so it can read listener; only what == 1 is handled.
     */
    class MyHandler extends Handler {

        public MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                ProgressModel progressModel = (ProgressModel) msg.obj;

                if(listener!=null){

                    listener.onProgress(progressModel.getBytesRead(), progressModel.getTotalBytes(), progressModel.getDone());

                }

            }

        }
    }

}
