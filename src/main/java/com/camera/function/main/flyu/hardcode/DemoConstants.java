/*
 * Builds the storage paths for local effects, online effects and stickers. The three static fields
 * are fixed once at class load and always point under the app's internal files directory. Each
 * getter recomputes its path on every call. It prefers the app's external files directory when
 * external storage is mounted and falls back to the internal files directory on any exception. The
 * fields and getters can therefore return different paths and are not interchangeable.
 */
package com.camera.function.main.flyu.hardcode;

import android.os.Environment;

import com.camera.function.main.ui.CameraApplication;

import java.io.File;

public class DemoConstants {

    /** 本地视频效果资源文件的存放目录 */
    public static final String localEffectDir;

    /** 在线视频效果资源临时文件的存放目录 */
    public static final String onlineEffectDir;

    /** 贴纸的存放目录 */
    public static final String stickerDir;

    /** 外部存储根目录，未挂载时为空字符串 */
    public static final String externalStorageRoot = getExternalStorageRoot();

    /**
     * Class initialization calls this to fill externalStorageRoot, so that field keeps the mount
     * state seen at load time even if storage is mounted later.
     */
    public static String getExternalStorageRoot() {
        File f = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            f = Environment.getExternalStorageDirectory();
        }

        return f != null ? f.toString() : "";
    }

    static {
        // This runs at class load, so CameraApplication.getInstance() must already return the
        // application when the class is first touched.
        onlineEffectDir = CameraApplication.getInstance()
                .getFilesDir() + "/Scamera/OnlineEffect";
        localEffectDir = CameraApplication.getInstance()
                .getFilesDir() + "/Scamera/LocalEffect";
        stickerDir = CameraApplication.getInstance()
                .getFilesDir() + "/Scamera/Sticker";
    }

    /**
     * 本地视频效果资源文件的存放目录
     */
    public static String getLocalEffectDir()
    {
        // The outer catch covers a failure in the storage-state check or in getInstance, and the
        // inner catch covers only the external-dir lookup. Both fall back to the internal files
        // directory. With storage mounted, the result is the app's external files directory
        // followed by /Scamera/LocalEffect.
        try {
            String rootPath;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {
                    rootPath = CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "Scamera" + File.separator + "LocalEffect";
                }
                catch (Exception e)
                {
                    rootPath = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
                }
            }
            else {
                rootPath = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
            }
            return rootPath;
        }
        catch (Exception e) {
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "LocalEffect";
        }
    }

    /**
     * 在线视频效果资源临时文件的存放目录
     */
    public static String getOnlineEffectDir()
    {
        // This uses the same fallback order as getLocalEffectDir, and the path is computed again
        // on each call.
        try {
            String rootPath;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {
                    rootPath = CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "Scamera" + File.separator + "OnlineEffect";
                }
                catch (Exception e)
                {
                    rootPath = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
                }
            }
            else{
                rootPath = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
            }
            return rootPath;
        }
        catch (Exception e) {
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "OnlineEffect";
        }
    }

    /**
     * 贴纸的存放目录
     */
    public static String getStickerDir()
    {
        // This uses the same structure as the two getters above, ending in Scamera/Sticker.
        try {
            String rootPath;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {
                    rootPath = CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "Scamera" + File.separator + "Sticker";
                }
                catch (Exception e) {
                    rootPath = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
                }
            }
            else
            {
                rootPath = CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
            }
            return rootPath;
        }
        catch (Exception e) {
            return CameraApplication.getInstance().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
        }
    }
}
