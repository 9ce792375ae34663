// Stand-in for OkGo's callback.FileCallback (com.lzy.okgo, not served): saves the body to destDir/destName.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        // A null directory throws here, whereas OkGo falls back to a default download folder.
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        file.delete();
        ResponseBody body = response.body();
        Handler main = new Handler(Looper.getMainLooper());
        long total = body.contentLength(), current = 0, last = System.currentTimeMillis();
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - last >= 300 || current == total) {
                    last = now;
                    post(main, current, total);
                }
            }
        }
        if (current != total) post(main, current, total);
        return file;
    }

    private void post(Handler main, long current, long total) {
        Progress progress = new Progress();
        progress.currentSize = current;
        progress.totalSize = total;
        main.post(() -> downloadProgress(progress));
    }
}
