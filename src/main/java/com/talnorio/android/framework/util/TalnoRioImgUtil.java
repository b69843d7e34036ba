/*
 * Clears the image library's memory cache, and declares listener types for cache-size and cleaning
 * results.
 */
package com.talnorio.android.framework.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 图片工具类
 */
public class TalnoRioImgUtil {

  /**
   * 清除图片内存缓存(须在主线程调用)
   */
  public static void clearMemory(Context context, CleanListener listener) {
    // Runs synchronously: onStart, then the clear, then onCleaned with the elapsed milliseconds
    // and onCompleted, all before returning.
    long startTime = System.currentTimeMillis();
    // A null listener is allowed, and the cache is still cleared. onError is never called here.
    if (listener != null) {
      listener.onStart();
    }
    Glide.get(context).clearMemory();
    if (listener != null) {
      listener.onCleaned(System.currentTimeMillis() - startTime);
      listener.onCompleted();
    }
  }

  /**
   * 获取缓存大小回调
   */
  public interface GetCacheSizeListener {
    void onStart();

    void onGetCacheSize(long size);

    void onCompleted();

    void onError(Throwable e);
  }

  /**
   * 清除缓存回调
   */
  public interface CleanListener {
    void onStart();

    /**
     * @param useTime 清理用时(毫秒)
     */
    void onCleaned(long useTime);

    void onCompleted();

    void onError(Throwable e);
  }
}
