/*
 * Reads a string meta-data value declared under the application element.
 */
package com.talnorio.android.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * AndroidManifest.xml 工具类
 */
public class TalnoRioManifestUtil {

  /**
   * 读取application下的meta-data字符串
   */
  public static String getString(Context context, String key) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      // Returns null when the key is absent or its value is not a string; a missing package also
      // gives null.
      return info.metaData.getString(key);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }
}
