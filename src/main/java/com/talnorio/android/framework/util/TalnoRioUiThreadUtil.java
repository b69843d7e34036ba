/*
 * Posts Runnables to a single static Handler created by init. Because new Handler() binds to the
 * looper of the calling thread, init must run on the main thread for posted work to land there;
 * until init runs, posts are dropped without notice.
 */
package com.talnorio.android.framework.util;

import android.os.Handler;

/**
 * 确保BiApp framework框架运行在Android UI主线程<br/>
 * 1、在框架初始化时调用init方法对框架整体进行初始化<br/>
 */
public class TalnoRioUiThreadUtil {
  //Android UI主线程对应的handler
  private static Handler UiThreadHandler;

  /**
   * 对框架运行的UI主线程进行初始化
   */
  public static void init(){
    // Only the first call creates the handler; later calls, from any thread, keep the existing
    // one.
    if(UiThreadHandler == null){
      UiThreadHandler = new Handler();
    }
  }
  /**
   * 框架中的runnable运行者都调用该接口进行处理<br/>确保runnable及其内部逻辑都跑到Android主线程
   * @param r Android主线程中待处理的任务<br/>
   * 例如，如果当前线程是Android主线程，那么长时间运行的操作，必须使用异步任务来完成<br/>
   * 而如果当前线程不是Android当前线程，要操作UI时，必须在runnable 的run内部执行操作UI的逻辑<br/>
   */
  public static void runOnUiThread(Runnable r) {
      try {
        //找不到主线程handler无法运行
        if(UiThreadHandler != null) {
          // Exceptions from posting are printed and swallowed, so callers get no signal when a
          // task is not queued.
          UiThreadHandler.post(r);
        }
      }catch (Exception e){
        e.printStackTrace();
      }
  }
  /**
   * 框架中的runnable运行者都调用该接口进行处理<br/>确保runnable及其内部逻辑都跑到Android主线程
   * @param r Android主线程中待处理的任务<br/>
   * 例如，如果当前线程是Android主线程，那么长时间运行的操作，必须使用异步任务来完成<br/>
   * 而如果当前线程不是Android当前线程，要操作UI时，必须在runnable 的run内部执行操作UI的逻辑<br/>
   * @param delay 毫秒为单位的延时时间，启动r
   */
  public static void runOnUiThreadDelayed(Runnable r,long delay) {
    try {
      //找不到主线程handler无法运行
      if(UiThreadHandler != null) {
        // The delay is in milliseconds and counts from this call.
        UiThreadHandler.postDelayed(r,delay);
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }
}
