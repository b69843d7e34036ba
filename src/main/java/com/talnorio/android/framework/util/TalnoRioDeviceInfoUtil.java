/*
 * Reports whether external storage is writable; a read-only mount reports false, because only
 * MEDIA_MOUNTED counts.
 */
package com.talnorio.android.framework.util;

import android.os.Environment;

/**
 * 设备信息工具类
 */
public class TalnoRioDeviceInfoUtil {

  /**
   * 是否有可读写的SD卡
   */
  public static boolean haveSDCard() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }
}
