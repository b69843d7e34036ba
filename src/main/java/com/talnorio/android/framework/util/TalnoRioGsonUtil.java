/*
 * Parses JSON into a given class through one shared Gson instance, which Gson allows to be used
 * across threads.
 */
package com.talnorio.android.framework.util;

import com.google.gson.Gson;

/**
 * Gson工具类
 */
public class TalnoRioGsonUtil {

  private static Gson mGson = new Gson();

  /**
   * json字符串转对象
   */
  public static <T> T toObject(String json, Class<T> cls) {
    return mGson.fromJson(json, cls);
  }
}
