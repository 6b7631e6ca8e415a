/*
 * Wraps one named SharedPreferences file, private to the app, with typed put and get calls. Every
 * getInstance call builds a fresh wrapper, but wrappers with the same file name read and write the
 * same preferences. Writes go through apply, which returns at once; only the put and remove
 * overloads called with commit true write synchronously. Getters without a default return an empty
 * string, 0, 0L or false for a missing key.
 */
package com.evrovan.game.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.game.common.CommonModule;

/**
 * SharedPreferences of the SDK, opened on CommonModule's application context.
 */
public class SPUtils {
    public static final String DEFAULT_FILE = "sogou_game_sdk";
    private final SharedPreferences sp;

    private SPUtils(String fileName) {
        sp = CommonModule.getInstance().getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_FILE);
    }

    public static SPUtils getInstance(String fileName) {
        return new SPUtils(fileName);
    }

    /**
     * Adds one second of play time to the long stored under key in the default file and returns
     * the new total.
     */
    public static long getTimelong(Context context, String key) {
        SPUtils spUtils = getInstance();
        // A missing key reads as 0, so the first call stores and returns 1; a stored 59 becomes
        // 60.
        long time = spUtils.getLong(key) + 1;
        // Saved with apply, so the new total is returned before it reaches disk.
        spUtils.put(key, time);
        return time;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * With commit true this blocks until the write is finished; with false it is queued like the
     * other puts.
     */
    public void put(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = sp.edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * Same commit rule as the String put: true waits for the removal, false queues it.
     */
    public void remove(String key, boolean commit) {
        SharedPreferences.Editor editor = sp.edit().remove(key);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
