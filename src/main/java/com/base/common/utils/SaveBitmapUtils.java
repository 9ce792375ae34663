/*
 * Lookups go through query, which asks one MediaStore table for the row whose DATA column equals
 * the path and builds a content Uri from its id. contentUri falls back to a file Uri when no row
 * matches. Reads prefer the file itself when it is readable and fall back to the MediaStore entry.
 * Saving goes through publish: from API 29 it inserts a pending MediaStore row, streams a file or
 * a JPEG into it and clears the pending flag. On failure it deletes the row and writes a plain
 * file instead. Media kinds are judged from the lower-cased extension only, except in
 * isNormalEditVideo, which also reads the file's metadata.
 */
package com.base.common.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Moves media between the app's private storage and the shared folders (MediaStore from API 29,
 * plain files below), finds the MediaStore Uri of a path and tells media kinds apart.
 */
public class SaveBitmapUtils {
    /**
     * The shared-storage tables that query searches.
     */
    private static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri IMAGE = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /** Asks the media scanner to index the file at path. */
    public static class MediaScanner {
        public MediaScanner(Context context, String path) {
            // The scan runs asynchronously with no callback, so callers are not told when the file
            // is indexed.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    public static void videoUpdate(Context context, String path) {
        new MediaScanner(context, path);
    }

    /**
     * Does the same scan as videoUpdate; the kind of media plays no part.
     */
    public static void ablumUpdate(Context context, String path) {
        new MediaScanner(context, path);
    }

    public static Uri getVideoContentUri(Context context, String path) {
        return contentUri(context, VIDEO, path);
    }

    public static Uri getImageContentUri(Context context, String path) {
        return contentUri(context, IMAGE, path);
    }

    public static Uri getAudioContentUri(Context context, String path) {
        return contentUri(context, AUDIO, path);
    }

    /** The Uri of a video, audio or image file, whichever MediaStore table holds it. */
    public static Uri getUriFromPath(Context context, String path) {
        // Tables are searched in the order video, audio, image, and the first hit wins; a path
        // found in none gives a file Uri.
        for (Uri table : new Uri[]{VIDEO, AUDIO, IMAGE}) {
            Uri uri = query(context, table, path);
            if (uri != null) {
                return uri;
            }
        }
        return Uri.fromFile(new File(path));
    }

    public static void copyVideoFromPublicToPrivate(Context context, String publicPath, String privatePath) {
        // Failures are printed and swallowed, so the private copy may be missing or partial
        // afterwards.
        copyToPrivate(context, publicPath, VIDEO, privatePath);
    }

    public static void copyAudioFromPublicToPrivate(Context context, String publicPath, String privatePath) {
        copyToPrivate(context, publicPath, AUDIO, privatePath);
    }

    public static void copyVideoFromExternalPrivateToDCIM(Context context, String privatePath, String name, String folder) {
        // The MIME type comes from the name's extension, video/mp4 when unknown; a missing private
        // file makes publish return without writing.
        publish(context, VIDEO, Environment.DIRECTORY_DCIM, folder, name, mimeType(name, "video/mp4"), privatePath, null);
    }

    public static void copyImageFromPrivateToDCIM(Context context, String privatePath, String name, String folder) {
        publish(context, IMAGE, Environment.DIRECTORY_DCIM, folder, name, mimeType(name, "image/jpeg"), privatePath, null);
    }

    public static void saveJpegBitmapToFolderByQ(Context context, Bitmap bitmap, String name, String folder) {
        // With no source path, publish compresses the bitmap as JPEG.
        publish(context, IMAGE, Environment.DIRECTORY_DCIM, folder, name, "image/jpeg", null, bitmap);
    }

    /** Saves into Music/folder, where the callers look for it. */
    public static void copyAudioFromExternalPrivateToDCIM(Context context, String privatePath, String name, String folder) {
        // The MIME type falls back to audio/mpeg, and the table is the audio one.
        publish(context, AUDIO, Environment.DIRECTORY_MUSIC, folder, name, mimeType(name, "audio/mpeg"), privatePath, null);
    }

    public static Bitmap readBitmapFromPathByQ(Context context, String path) {
        return readBitmapFromPathOptionsByQ(context, path, null);
    }

    public static Bitmap readBitmapFromPathOptionsByQ(Context context, String path, BitmapFactory.Options options) {
        // A directly readable path is decoded from the file; otherwise the image table's Uri is
        // used.
        if (new File(path).canRead()) {
            return BitmapFactory.decodeFile(path, options);
        }
        // Any failure to open or decode gives null; decodeFileDescriptor also returns null for
        // data it cannot decode.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(getImageContentUri(context, path), "r")) {
            return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isImage(String path) {
        // Extension only, compared in lower case: photo.JPG counts, but a JPEG with no extension
        // does not.
        return hasExtension(path, "jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif");
    }

    public static boolean isGif(String path) {
        return hasExtension(path, "gif");
    }

    public static boolean isVideo(String path) {
        // Accepts more containers than isNormalEditVideo does.
        return hasExtension(path, "mp4", "3gp", "mov", "m4v", "mkv", "webm", "avi", "ts", "flv", "wmv");
    }

    /** Whether the editor can open the video: an mp4/3gp/mov/m4v file with a sized video track and a duration. */
    public static boolean isNormalEditVideo(String path) {
        if (!hasExtension(path, "mp4", "3gp", "mov", "m4v")) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Every key must be present: a missing value makes parseLong throw, and the method
            // returns false. A 1920x1080 clip with 0 ms duration is rejected too.
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))
                    && Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) > 0
                    && Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) > 0
                    && Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            // A failure to release does not change the answer.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Opens the file itself when it is readable, else through its MediaStore entry in table. */
    static InputStream openInput(Context context, String path, Uri table) throws IOException {
        File file = new File(path);
        // Direct file access comes first; MediaStore is needed only when the path itself cannot be
        // read.
        if (file.canRead()) {
            return new FileInputStream(file);
        }
        InputStream in = context.getContentResolver().openInputStream(contentUri(context, table, path));
        // openInputStream may return null; that is turned into an IOException so callers handle
        // one kind of failure.
        if (in == null) {
            throw new IOException("Cannot open " + path);
        }
        return in;
    }

    private static Uri contentUri(Context context, Uri table, String path) {
        Uri uri = query(context, table, path);
        return uri != null ? uri : Uri.fromFile(new File(path));
    }

    private static Uri query(Context context, Uri table, String path) {
        // Exact string match on DATA; the cursor is closed by try-with-resources.
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static void copyToPrivate(Context context, String publicPath, Uri table, String privatePath) {
        File target = new File(privatePath);
        // Missing parent folders are created first; FileOutputStream then overwrites an existing
        // target.
        target.getParentFile().mkdirs();
        try (InputStream in = openInput(context, publicPath, table); OutputStream out = new FileOutputStream(target)) {
            pipe(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the file at source, or else the bitmap as JPEG, to dir/folder/name of the shared storage. From API 29
     * through MediaStore; where MediaStore refuses, and below 29, as a plain file.
     */
    private static void publish(Context context, Uri table, String dir, String folder, String name, String mime, String source, Bitmap bitmap) {
        // A source file that does not exist ends the call with nothing written; a null source
        // means the bitmap is written.
        if (source != null && !new File(source).exists()) {
            return;
        }
        // RELATIVE_PATH and IS_PENDING exist only from API 29, hence the split.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            // Example: DCIM and folder Edits give DCIM/Edits as the relative path.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir + File.separator + folder);
            // A pending row is hidden from other apps until the content is complete.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = null;
            try {
                // If insert gives null, opening the stream fails and the catch leads to the
                // plain-file write.
                uri = resolver.insert(table, values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    write(source, bitmap, out);
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                // Clearing the flag makes the finished entry visible.
                resolver.update(uri, values, null, null);
                return;
            } catch (Exception e) {
                // The half-written row is deleted so no broken entry remains, then control falls
                // through to the plain-file write.
                if (uri != null) {
                    try {
                        resolver.delete(uri, null, null);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Reached below API 29 or after a MediaStore failure: DCIM, Edits and a.jpg give
        // Edits/a.jpg inside the public DCIM folder.
        File target = new File(Environment.getExternalStoragePublicDirectory(dir), folder + File.separator + name);
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            write(source, bitmap, out);
        } catch (IOException e) {
            // Errors are only printed; the caller gets no result either way.
            e.printStackTrace();
        }
    }

    private static void write(String source, Bitmap bitmap, OutputStream out) throws IOException {
        if (source == null) {
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return;
        }
        try (InputStream in = new FileInputStream(source)) {
            pipe(in, out);
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        // A 64 KB buffer; read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[64 * 1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    private static String mimeType(String name, String fallback) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(name));
        return type != null ? type : fallback;
    }

    private static String extension(String path) {
        // The text after the last dot, lower-cased; no dot or a null path gives no extension, and
        // Clip.MP4 gives mp4.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean hasExtension(String path, String... extensions) {
        String extension = extension(path);
        for (String e : extensions) {
            // Exact match against a lower-case extension, so the names passed in must be lower
            // case.
            if (e.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
