package com.torremex.www.geox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value store for server answers kept to show a screen before its fresh request returns;
 * the key is the request URL. Writing a key again replaces its value.
 */
public class cache extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public cache(Context context) {
        super(context, DatabaseConstants.Cache + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DatabaseConstants.Cache + " (" + DatabaseConstants.Id + " TEXT PRIMARY KEY, "
                + DatabaseConstants.Val + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseConstants.Cache);
        onCreate(db);
    }

    /**
     * Returns the stored value, or null when the key has no row.
     */
    public String get(String key) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + DatabaseConstants.Val + " FROM " + DatabaseConstants.Cache
                + " WHERE " + DatabaseConstants.Id + " = ?", new String[]{key});
        try {
            if (cursor.moveToFirst())
                return cursor.getString(0);
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts or replaces the row for key. Returns false if the write failed.
     */
    public boolean set(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstants.Id, key);
        values.put(DatabaseConstants.Val, value);
        return getWritableDatabase().insertWithOnConflict(DatabaseConstants.Cache, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
