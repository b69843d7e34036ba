/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the result as hex text.
 */
package com.talnorio.android.framework.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class TalnoRioMd5Util {

  /**
   * 字符串的MD5值(32位小写)
   */
  public static String getMD5(String str) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        // Masking puts each byte in the range 0 to 255, so -1 becomes ff, and 16 bytes always give
        // 32 characters.
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }
}
