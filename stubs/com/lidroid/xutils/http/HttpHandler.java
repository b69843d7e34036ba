// Stand-in for xUtils 2's HttpHandler: a running request; after cancel() it stops and reports nothing more.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

public class HttpHandler<T> {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mCancelled;

    /**
     * Just sets a flag; xUtils 2 also calls the callback's onCancelled.
     */
    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Runs the report on the main thread unless cancelled by then
     */
    public void post(final Runnable report) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    report.run();
                }
            }
        });
    }
}
