/*
 * Stores and reads single values in a named private preferences file, choosing the typed accessor
 * from the value's runtime class. A value must be read back with a default of the same type it was
 * stored as.
 */
package com.talnorio.android.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，按值的类型存取
 */
public class TalnoRioPreferenceUtil {

  /**
   * 保存数据
   */
  public static void put(Context context, String fileName, String key, Object value) {
    SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
    if (value instanceof Long) {
      editor.putLong(key, (Long) value);
    } else if (value instanceof Integer) {
      editor.putInt(key, (Integer) value);
    } else if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    } else if (value instanceof Float) {
      editor.putFloat(key, (Float) value);
    } else {
      // Any other type, such as a Double, is stored as its string: 1.5 becomes "1.5", and null
      // becomes "null".
      editor.putString(key, String.valueOf(value));
    }
    editor.apply();
  }

  /**
   * 读取数据，类型由默认值决定
   */
  public static Object get(Context context, String fileName, String key, Object defaultValue) {
    SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    if (defaultValue instanceof Long) {
      return sp.getLong(key, (Long) defaultValue);
    } else if (defaultValue instanceof Integer) {
      return sp.getInt(key, (Integer) defaultValue);
    } else if (defaultValue instanceof Boolean) {
      return sp.getBoolean(key, (Boolean) defaultValue);
    } else if (defaultValue instanceof Float) {
      return sp.getFloat(key, (Float) defaultValue);
    }
    // Any other default, including null, reads as a string. The default must then be a String or
    // null, because it is cast to String.
    return sp.getString(key, (String) defaultValue);
  }

  /**
   * 删除数据
   */
  public static void remove(Context context, String fileName, String key) {
    context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).apply();
  }
}
