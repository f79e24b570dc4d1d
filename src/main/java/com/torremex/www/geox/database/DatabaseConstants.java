/*
 * Shared names: app and cache stores, plus id and val fields.
 */
package com.torremex.www.geox.database;

public class DatabaseConstants {
    public static String App = "app";
    public static String Cache = "cache";
    public static String Id = "id";
    public static String Val = "val";
}
