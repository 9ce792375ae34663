/*
 * A lazily created shared instance starts one OkGo GET per call. The response is saved in dir
 * under the last path segment of the URL. onStart is called synchronously before the request, and
 * onComplete or onError comes later from the library's callback. A zip archive is unpacked into
 * the same folder and then deleted; a failed unpack reports onError instead of onComplete.
 */
package com.base.common.net;

import android.content.Context;

import com.blankj.utilcode.util.ZipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

// Downloads a file into a folder (a zip is unpacked there and removed) and reports to a listener.
public class DownloadUtil {
    private static DownloadUtil instance;

    public interface OnDownloadsListener {
        void onStart();

        void onComplete(String name, String flag);

        void onError();
    }

    /**
     * Synchronized so that threads asking at the same time share one instance; the context is not
     * kept.
     */
    public static synchronized DownloadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    public void download(String url, final String dir, final OnDownloadsListener listener, final String name, final String flag) {
        listener.onStart();
        // A URL ending in /pack.zip saves pack.zip. flag is both the request tag and the value
        // handed back to onComplete.
        OkGo.<File>get(url).tag(flag).execute(new FileCallback(dir, url.substring(url.lastIndexOf('/') + 1)) {
            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body();
                try {
                    // Only names ending in lower-case .zip are unpacked; any other file stays as
                    // downloaded.
                    if (file.getName().endsWith(".zip")) {
                        ZipUtils.unzipFile(file, new File(dir));
                        // The result of delete is not checked; completion is reported either way.
                        file.delete();
                    }
                } catch (Exception e) {
                    listener.onError();
                    return;
                }
                listener.onComplete(name, flag);
            }

            @Override
            public void onError(Response<File> response) {
                listener.onError();
            }
        });
    }
}
