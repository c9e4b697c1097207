/*
 * Stand-in for Tencent's com.tencent.mmkv.MMKV (its Android native library cannot load on the
 * JVM): a key-value store kept in Android SharedPreferences. initialize(Context) must come before
 * defaultMMKV(). Like MMKV, values carry no fixed type: a value stored as a Boolean reads back
 * through decodeString as "true"/"false", and a String through decodeBool as its parsed value.
 * Writes are committed at once.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";

    private static Context appContext;
    private static MMKV defaultInstance;

    private final String id;

    private MMKV(String id) {
        this.id = id;
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(DEFAULT_ID);
        }
        return defaultInstance;
    }

    /** Looked up on each call, so an instance kept across a new initialize() uses the new context. */
    private SharedPreferences prefs() {
        Context context;
        synchronized (MMKV.class) {
            context = appContext;
        }
        return context.getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    public boolean encode(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    /** The value as text, or null when the key is absent. */
    public String decodeString(String key) {
        Object value = prefs().getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The value as a Boolean; false when the key is absent. */
    public boolean decodeBool(String key) {
        Object value = prefs().getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    public void removeValueForKey(String key) {
        prefs().edit().remove(key).commit();
    }
}
