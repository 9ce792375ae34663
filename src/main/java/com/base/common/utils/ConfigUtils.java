/*
 * Mutable public static fields hold process-wide values: watermark, frame-path and app-info lists,
 * flags, and a start time, end time and list position for each kind of timeline item. The helpers
 * read device traits, list installed apps and free space, and find an H.264 encoder. They also
 * load pictures upright by reading EXIF through SaveBitmapUtils and then rotating. Folder listings
 * are ordered by sortedFiles, which compares the last run of digits in each path as a number when
 * the text before it matches, and otherwise compares the plain strings.
 */
package com.base.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.base.common.AppInfo;
import com.base.common.net.NetworkUtil;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide settings kept in static fields, and small device, file and bitmap helpers.
 */
public class ConfigUtils {
    /** Videos with at least this many pixels are shrunk to a quarter of each side before editing. */
    public static final int BIG_VIDEO_SIZE = 1920 * 1080;

    public static List<Bitmap> sWaterMarkBitmaps = new ArrayList<>();
    public static List<String> sWaterMarkBitmapUrls = new ArrayList<>();
    /**
     * Replaced, not cleared, by readConfig, so code holding the old list keeps the old contents.
     */
    public static List<String> imagePaths = new ArrayList<>();
    /**
     * Replaced as a whole by orderByName, like imagePaths.
     */
    public static List<String> orderFileList = new ArrayList<>();
    public static List<AppInfo> appInfoList = new ArrayList<>();

    public static boolean sIsTemplateEdit;
    public static boolean sIsCanPinchScreenToZoom;
    public static boolean sIsEnterHasVideoThumb;
    public static long sMusicCropTime;
    public static int sEffectBitmapSize;

    /**
     * One start time, end time and list position per kind of timeline item; each is 0 until set.
     */
    public static int sEffectStartTime, sEffectEndTime, sEffectItemPosition;
    public static int sMaterialStartTime, sMaterialEndTime, sMaterialItemPosition;
    public static int sFrameStartTime, sFrameEndTime, sFrameItemPosition;
    public static int sCountDownStartTime, sCountDownEndTime, sCountDownItemPosition;
    public static int sBlendStartTime, sBlendEndTime, sBlendItemPosition;

    /**
     * Digits followed only by non-digits to the end of the string: in /a/frame_12.png it matches
     * 12.
     */
    private static final Pattern LAST_NUMBER = Pattern.compile("(\\d+)(?=\\D*$)");

    public static boolean isTablet() {
        // Reads the system resources' configuration; a smallest width of 600 dp or more counts as
        // a tablet.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isXiaomiDevice() {
        // Compares Build.MANUFACTURER with a fixed name, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Xiaomi galleries show only their Camera folder, so saved files go there. */
    public static boolean useCameraFolder() {
        return isXiaomiDevice();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Inverts NetworkUtil, so no active network, or one that is not connected, gives false.
        return !NetworkUtil.isNetworkUnavailable(context);
    }

    /** The apps installed on the device (those it lets this app see), by package name and label. */
    public static List<AppInfo> getAppInfoList(Context context) {
        PackageManager manager = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        // Flags 0 lists every package visible to the app, system apps included; each label is
        // loaded one by one.
        for (ApplicationInfo info : manager.getInstalledApplications(0)) {
            AppInfo app = new AppInfo();
            app.setPackageName(info.packageName);
            app.setLabel(String.valueOf(info.loadLabel(manager)));
            apps.add(app);
        }
        return apps;
    }

    /** Free space of the shared storage in MB. */
    public static long getSdcardFreeSize() {
        // Usable bytes divided by 1024 twice: 5,368,709,120 bytes gives 5120.
        return Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024;
    }

    /** The first H.264 encoder of the device, or null when it has none. */
    public static MediaCodecInfo getCodecInfo(Context context) {
        // Codecs are checked in the list's order, so the first encoder that matches wins.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // video/avc is the MIME type of H.264.
            if (info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains("video/avc")) {
                return info;
            }
        }
        return null;
    }

    /** The picture's EXIF rotation in degrees, 0 when it has none or cannot be read. */
    public static int readPictureDegree(Context context, String path) {
        // try-with-resources closes the stream whichever branch returns.
        try (InputStream in = SaveBitmapUtils.openInput(context, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            // Mirrored and transposed orientations fall to default and count as 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotaingBitmap(int angle, Bitmap bitmap) {
        // A multiple of 360 or a null bitmap returns the same object; otherwise a new rotated
        // bitmap is made, and the input is left to the caller.
        if (angle % 360 == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering smooths the result; with 90 or 270 the output's width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The picture at path, turned upright by its EXIF rotation. */
    public static Bitmap getBitmapByPath(Context context, String path) {
        // EXIF is read before decoding; a null decode passes through rotaingBitmap as null.
        return rotaingBitmap(readPictureDegree(context, path), SaveBitmapUtils.readBitmapFromPathByQ(context, path));
    }

    /** Fills orderFileList with the files of dir in name order, numbers compared by value (frame_2 before frame_10). */
    public static void orderByName(String dir) {
        orderFileList = sortedFiles(dir);
    }

    /** Fills imagePaths with the frame pictures of a template's effect folder, in frame order. */
    public static void readConfig(String effectDir) {
        List<String> frames = new ArrayList<>();
        for (String path : sortedFiles(effectDir)) {
            // Only image extensions are kept, so other files in the folder never become frames.
            if (SaveBitmapUtils.isImage(path)) {
                frames.add(path);
            }
        }
        imagePaths = frames;
    }

    private static List<String> sortedFiles(String dir) {
        List<String> paths = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder, which leaves the list empty.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped.
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        paths.sort((a, b) -> {
            Matcher ma = LAST_NUMBER.matcher(a), mb = LAST_NUMBER.matcher(b);
            // Numbers decide only when the text before them is equal: /d/frame_2.png and
            // /d/frame_10.png compare 2 with 10, while /d/a_9.png and /d/b_1.png fall back to text
            // order.
            if (ma.find() && mb.find() && a.substring(0, ma.start()).equals(b.substring(0, mb.start()))) {
                // BigInteger keeps very long digit runs from overflowing; equal values such as 07
                // and 7 fall through to text order.
                int byNumber = new BigInteger(ma.group(1)).compareTo(new BigInteger(mb.group(1)));
                if (byNumber != 0) {
                    return byNumber;
                }
            }
            return a.compareTo(b);
        });
        return paths;
    }
}
