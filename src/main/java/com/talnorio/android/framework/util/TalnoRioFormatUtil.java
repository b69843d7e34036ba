/*
 * Rounds to two decimals; for example, 68.2666 becomes 6826.66, which rounds to 6827 and returns
 * as 68.27.
 */
package com.talnorio.android.framework.util;

/**
 * 格式化工具类
 */
public class TalnoRioFormatUtil {

  /**
   * 四舍五入保留两位小数
   */
  public static double roundUp(double value) {
    return Math.round(value * 100) / 100d;
  }
}
