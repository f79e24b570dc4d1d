/*
 * Callbacks for cache and app reads and writes, each with key and error code.
 */
package com.torremex.www.geox.database;

public interface DataBaseAble {
    void GetCache_db(String key, String res, int Err);

    void GetApp_db(String key, String res, int Err);

    void SetCache_db(String key, int Err);

    void SetApp_db(String key, int Err);
}
