package com.torremex.www.geox.database;

import android.database.SQLException;
import android.util.Log;

/**
 * Reads and writes the app and cache stores for the screens. Each call runs at once on the
 * caller's thread and answers through the listener before it returns, so a listener that touches
 * views must call from the UI thread. The int handed back is the caller's own code when the store
 * call worked, or ERROR when it failed; a key that is not found answers null with the caller's
 * code.
 */
public class DataBaseAdapter {

    /**
     * Code handed back instead of the caller's code when the store throws.
     */
    private static final int ERROR = -1;

    public DataBaseAdapter() {
    }

    public void GetApp(String key, int code, DataBaseAble listener, app App, cache Cache) {
        String res = null;
        int err = code;
        try {
            res = App.get(key);
        } catch (SQLException e) {
            Log.e("DataBaseAdapter", "GetApp " + key + " " + e.getMessage());
            err = ERROR;
        }
        if (listener != null)
            listener.GetApp_db(key, res, err);
    }

    public void SetApp(String key, String value, int code, DataBaseAble listener, app App, cache Cache) {
        int err = code;
        try {
            if (!App.set(key, value))
                err = ERROR;
        } catch (SQLException e) {
            Log.e("DataBaseAdapter", "SetApp " + key + " " + e.getMessage());
            err = ERROR;
        }
        // Some callers only write and pass no listener.
        if (listener != null)
            listener.SetApp_db(key, err);
    }

    public void GetCache(String key, int code, DataBaseAble listener, app App, cache Cache) {
        String res = null;
        int err = code;
        try {
            res = Cache.get(key);
        } catch (SQLException e) {
            Log.e("DataBaseAdapter", "GetCache " + key + " " + e.getMessage());
            err = ERROR;
        }
        if (listener != null)
            listener.GetCache_db(key, res, err);
    }

    public void SetCache(String key, String value, int code, DataBaseAble listener, app App, cache Cache) {
        int err = code;
        try {
            if (!Cache.set(key, value))
                err = ERROR;
        } catch (SQLException e) {
            Log.e("DataBaseAdapter", "SetCache " + key + " " + e.getMessage());
            err = ERROR;
        }
        if (listener != null)
            listener.SetCache_db(key, err);
    }
}
