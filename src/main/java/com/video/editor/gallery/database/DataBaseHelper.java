/*
 * Opens gallery.db, version 1, and creates favorite_table on first use; the gallery reads
 * favourites from that table. getInstance keeps one helper for each application context and
 * replaces it when a different application context is passed. The database is opened through the
 * helper by its callers.
 */
package com.video.editor.gallery.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The gallery's database; favorite_table holds the works marked favourite.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Shared by all callers; only read or replaced inside the synchronized getInstance.
     */
    private static DataBaseHelper instance;
    private final Context context;

    private DataBaseHelper(Context context) {
        // Version 1. SQLiteOpenHelper calls onUpgrade only if this number is raised later.
        super(context, "gallery.db", null, 1);
        this.context = context;
    }

    /** One helper per application context. */
    public static synchronized DataBaseHelper getInstance(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // kept alive by the static instance.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new DataBaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The path is the primary key, so each file can be a favourite only once. SQLite does not
        // enforce the 20 in varchar(20), so longer paths are stored whole.
        db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
