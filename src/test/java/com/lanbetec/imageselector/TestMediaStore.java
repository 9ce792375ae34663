/*
 * Serves the media store's content provider in Robolectric tests, keeping the video, images and
 * audio tables in an in-memory SQLite database so that inserts, queries, updates, deletes and file
 * opens behave as they do against a device's media store. install registers it under the media
 * authority, and index adds rows for files that already exist on disk. A plain insert derives the
 * _data path from relative_path and display name under external storage. openFile looks up a row's
 * _data and opens that path, creating parent directories first, so a caller can write an item
 * whose file doesn't exist yet.
 */
package com.lanbetec.imageselector;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test helper: MediaStore's provider (authority "media") on SQLite, keeping files where the real
 * one does (external storage / relative_path / display name), so that code indexes, finds and
 * writes media as on a device.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Created in onCreate and owned by this provider instance, so its rows are gone once
     * Robolectric builds a new provider.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Must run before code resolves media URIs; until then the resolver has no provider for
        // the media authority.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Indexes an existing file as the media scanner would. */
    public static Uri index(Context context, Uri table, File file, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Duration is written for every table, so an image row simply holds whatever value is
        // passed.
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        // Goes through the resolver, so insert below adds DATE_ADDED and returns the table URI
        // with the new id. Because DATA is already set, insert keeps this path rather than
        // deriving one.
        return context.getContentResolver().insert(table, values);
    }

    @Override
    public boolean onCreate() {
        // Passing null creates an in-memory database.
        db = SQLiteDatabase.create(null);
        // All three tables share one schema, so every media URI maps onto the same column names.
        for (String table : new String[]{"video", "images", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, relative_path TEXT, is_pending INTEGER, _size INTEGER, duration INTEGER,"
                    + " datetaken INTEGER, date_added INTEGER, width INTEGER, height INTEGER, title TEXT)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // For a path such as external/images/media/7 the segments are external, images, media and
        // 7, so segment 1 names the table.
        return uri.getPathSegments().get(1);
    }

    private static boolean byId(Uri uri) {
        // An appended id gives four segments, as in external/images/media/7; a bare collection URI
        // has three.
        return uri.getPathSegments().size() > 3;
    }

    private static String where(Uri uri, String selection) {
        // For an id URI the caller's selection is wrapped in parentheses after _id=?, so an OR
        // inside it can't widen the match beyond that row.
        return byId(uri) ? "_id=?" + (selection == null ? "" : " AND (" + selection + ")") : selection;
    }

    private static String[] args(Uri uri, String[] args) {
        if (!byId(uri)) {
            return args;
        }
        // The id goes first to match the leading _id=? placeholder, and the caller's arguments
        // follow in order; for example, id 7 with {"a"} gives {"7", "a"}.
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = String.valueOf(ContentUris.parseId(uri));
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // groupBy and having are never passed on; a null projection returns all columns.
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy so that adding DATA and DATE_ADDED leaves the caller's values unchanged.
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            // Without DATA the path is external storage, then relative_path, then display name. A
            // missing relative_path or name turns into the text null inside the path.
            row.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStorageDirectory(),
                    row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + File.separator + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        }
        // nanoTime counts from an arbitrary origin, so these values order rows by insertion within
        // one run but aren't wall-clock time.
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.nanoTime());
        // The returned URI carries the row id, so later calls on it take the byId route.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Goes through query, so an id URI restricts the lookup to that row, while a collection
        // URI opens the first row's file.
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            // Parent directories are created so that a freshly inserted row's file can be opened
            // for writing before anything exists on disk.
            file.getParentFile().mkdirs();
            // parseMode turns strings such as "w" or "rw" into open flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
