/*
 * Returns the app's package name from the given context.
 */
package com.talnorio.android.framework.util;

import android.content.Context;

/**
 * 应用信息工具类
 */
public class TalnoRioApkInfoUtil {

  /**
   * 获取应用包名
   */
  public static String getPackageName(Context context) {
    return context.getPackageName();
  }
}
