/*
 * Gives the common storage paths, plus recursive size, delete, rename and chmod helpers over
 * java.io.File.
 */
package com.talnorio.android.framework.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class TalnoRioFileUtil {

  /**
   * SD卡根目录
   */
  public static String getSDCradPath() {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  /**
   * 应用私有文件目录
   */
  public static String getAppPath(Context context) {
    return context.getFilesDir().getAbsolutePath();
  }

  /**
   * 应用缓存目录
   */
  public static String getAppCache(Context context) {
    return context.getCacheDir().getAbsolutePath();
  }

  /**
   * 文件或目录(含子文件)的大小
   */
  public static long getSize(File file) {
    // Directories are summed recursively. A path that does not exist is neither a file nor
    // listable, so it counts as 0.
    if (file.isFile()) {
      return file.length();
    }
    long size = 0;
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        size += getSize(child);
      }
    }
    return size;
  }

  /**
   * 删除文件或目录(含子文件)
   */
  public static void delete(File file) {
    // Children are deleted first, because a directory can only be deleted once it is empty.
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }

  /**
   * 文件重命名
   */
  public static boolean rename(File from, File to) {
    // Returns false if the rename fails, for example across file systems.
    return from.renameTo(to);
  }

  /**
   * 文件赋权，如"755"
   */
  public static void grantPower(String mode, File file) {
    try {
      // The mode goes to chmod as its own argument, with no shell involved, and the call waits for
      // chmod to exit.
      Runtime.getRuntime().exec(new String[]{"chmod", mode, file.getAbsolutePath()}).waitFor();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
