/*
 * One shared instance wraps a private preferences file named spot_shared. init must run once with
 * a context before any get or set.
 */
package com.school.spot.reading.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储, 使用前先 init
 */
public class SharedHandler {
    private static SharedHandler mInstance;
    private SharedPreferences mShared;

    public static SharedHandler getShared() {
        if (mInstance == null) {
            mInstance = new SharedHandler();
        }
        return mInstance;
    }

    private SharedHandler() {
    }

    public void init(Context context) {
        mShared = context.getSharedPreferences("spot_shared", Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        // A missing key reads as an empty string, never as null.
        return mShared.getString(key, "");
    }

    public void setValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        mShared.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mShared.getBoolean(key, defValue);
    }

    public void setValue(String key, boolean value) {
        mShared.edit().putBoolean(key, value).apply();
    }
}
