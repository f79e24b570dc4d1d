package com.torremex.www.geox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value store for app data that must survive restarts (the basket, the launch counter). One
 * row per key; writing a key again replaces its value.
 */
public class app extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private final String table;

    public app(Context context) {
        this(context, DatabaseConstants.App);
    }

    /**
     * The same store under another name, in a file and table of that name.
     */
    protected app(Context context, String table) {
        super(context, table + ".db", null, DATABASE_VERSION);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table + " (" + DatabaseConstants.Id + " TEXT PRIMARY KEY, "
                + DatabaseConstants.Val + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    /**
     * Returns the stored value, or null when the key has no row.
     */
    public String get(String key) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + DatabaseConstants.Val + " FROM " + table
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
        return getWritableDatabase().insertWithOnConflict(table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
