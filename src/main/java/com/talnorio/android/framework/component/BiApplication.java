/*
 * Base Application that sets up process-wide state once at start-up and offers cache and storage
 * helpers to the rest of the app. onCreate stores the singleton and context, then init turns on
 * debug logging when the manifest channel is "debug", prepares the UI-thread helper, resolves the
 * app data directory and registers the default cache directory. getAppCacheSize and cleanCache
 * both walk the registered cache directories on an IO thread. They report back to an optional
 * listener on the main thread. Subclasses must supply the two abstract keys.
 */
package com.talnorio.android.framework.component;

import android.app.Application;
import android.content.Context;

import com.talnorio.android.framework.util.TalnoRioApkInfoUtil;
import com.talnorio.android.framework.util.TalnoRioDeviceInfoUtil;
import com.talnorio.android.framework.util.TalnoRioFileUtil;
import com.talnorio.android.framework.util.TalnoRioImgUtil;
import com.talnorio.android.framework.util.TalnoRioManifestUtil;
import com.talnorio.android.framework.util.TalnoRioUiThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 做一些初始化工作
 */
public abstract class BiApplication extends Application {

    /**
     * 静态域
     */
    private static BiApplication mInstance;

    /**
     * Refers to the same object as the singleton, kept typed as a Context so helpers need no cast.
     */
    private Context mContext;
    /**
     * Set by initAppDataDir during init; getAppDataDir resolves it again if it is still null.
     */
    private File mAppDataDir;
    /**
     * Directories measured by getAppCacheSize and deleted by cleanCache. The list starts with the
     * context cache directory and grows through addCacheDir. Duplicates are kept, so a directory
     * added twice is counted and deleted twice.
     */
    private List<File> mCacheDir = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The singleton is assigned before init, so anything init calls can already reach
        // getInstance(); before onCreate runs, getInstance() returns null.
        mInstance = this;
        mContext = this;
        init();
    }

    private void init(){
        // Debug logging is planted only when the manifest value under "UMENG_CHANNEL" is exactly
        // "debug"; any other channel plants no debug tree here.
        if(TalnoRioManifestUtil.getString(mContext, "UMENG_CHANNEL").equals("debug")) {
            Timber.plant(new Timber.DebugTree());
        }
        TalnoRioUiThreadUtil.init();
        initAppDataDir();
        initCacheDir();
    }

    private void initCacheDir(){
        addCacheDir(mContext.getCacheDir());
    }

    /**
     * 添加需要计算并删除的文件路径
     */
    public void addCacheDir(File file){
        // Accepts any file without checks; entries are processed in insertion order by both the
        // size sum and the clean.
        mCacheDir.add(file);
    }

    /**
     * 获取全局的Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取当前的唯一实例
     */
    public static BiApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                // TRIM_MEMORY_UI_HIDDEN means the app's UI has just left the screen, so the
                // in-memory image cache is released then; every other level is only passed to the
                // superclass.
                TalnoRioImgUtil.clearMemory(mContext, null);
                break;
            default:
                break;
        }
    }

    /**
     * 退出应用
     */
    public void exit() {
        // Kills the current process outright, so no further lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initAppDataDir() {
        // With external storage present, the directory is the storage root plus "/" plus the
        // package name, created if missing. Otherwise the app path from TalnoRioFileUtil is used
        // as-is, with no directory created.
        if (TalnoRioDeviceInfoUtil.haveSDCard()) {
            mAppDataDir = new File(TalnoRioFileUtil.getSDCradPath() + "/" + TalnoRioApkInfoUtil.getPackageName(mContext));
            if (!mAppDataDir.exists()) {
                mAppDataDir.mkdirs();
            }
        } else {
            mAppDataDir = new File(TalnoRioFileUtil.getAppPath(getContext()));
        }
    }

    public File getAppDataDir() {
        // Lazy fallback for calls made before init has run or when the field is still null.
        if (mAppDataDir == null) {
            initAppDataDir();
        }
        return mAppDataDir;
    }

    /**
     * Sums the sizes of all registered cache directories. The listener's onStart fires on the
     * calling thread as soon as subscribe runs. The summing happens on an IO thread, and
     * onGetCacheSize then onCompleted arrive on the main thread. Unsubscribing the returned
     * Subscription stops delivery to the listener.
     */
    public Subscription getAppCacheSize(final TalnoRioImgUtil.GetCacheSizeListener listener) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                // For two directories of 2000 and 500 bytes, the listener receives 2500.
                long cacheSize = 0;
                for (File file: mCacheDir) {
                    cacheSize += TalnoRioFileUtil.getSize(file);
                }
                subscriber.onNext(cacheSize);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    // A null listener is allowed; every callback in this subscriber checks for it
                    // first.
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (listener != null) {
                            listener.onGetCacheSize(aLong);
                        }
                    }
                });
    }

    /***
     * 清除缓存
     */
    public Subscription cleanCache(final TalnoRioImgUtil.CleanListener listener) {
        // Timing starts when cleanCache is called, not when deletion begins, so the reported
        // duration includes the wait for an IO thread.
        final long startTime = System.currentTimeMillis();
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                for (File file: mCacheDir) {
                    TalnoRioFileUtil.delete(file);
                }
                // Example: called at 1000 ms and the last deletion done at 1250 ms, so onCleaned
                // receives 250.
                long usetime = System.currentTimeMillis() - startTime;
                subscriber.onNext(usetime);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (listener != null) {
                            listener.onCleaned(aLong);
                        }
                    }
                });
    }

    /*******************
     * Abstarct 相关接口
     *******************/

    protected abstract String setUMAppKey();

    protected abstract String setUMChannelId();

}
