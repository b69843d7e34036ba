/*
 * Reads an upload's server reply as a string and hands it to onResponse on the delivering thread.
 * onCompleted and onError are posted to the UI thread. Errors are mapped through handleException
 * first, and a failed read stops the subscription so completion does not follow it.
 */
package com.talnorio.android.framework.http;

import com.talnorio.android.framework.interf.TalnoRioHttpUploadListener;
import com.talnorio.android.framework.util.TalnoRioUiThreadUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Subscriber;

/**
 * 描述:上传订阅者实体类
 */

public class TalnoRioHttpUploadSubscriber extends Subscriber<ResponseBody> {
    private TalnoRioHttpUploadListener mLintener;//网络请求回调监听

    public TalnoRioHttpUploadSubscriber(TalnoRioHttpUploadListener uiThreadCallback) {
        if (uiThreadCallback != null)
            mLintener = uiThreadCallback;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLintener != null)
            mLintener.onStart();
    }

    @Override
    public void onCompleted() {
        if (mLintener != null) {
            TalnoRioUiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLintener.onCompleted();
                }
            });
        }
    }

    @Override
    public void onError(final Throwable e) {
        if (mLintener != null) {
            TalnoRioUiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLintener.onError(TalnoRioHttpExceptionHandle.handleException(e));
                }
            });
        }
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        String result = "";
        try {
            // The whole body is read into memory. An IOException goes to onError instead, and the
            // unsubscribe keeps onCompleted from following it.
            result = responseBody.string();
        } catch (IOException e) {
            onError(e);
            unsubscribe();
            return;
        }
        // Reached only after a successful read; a failed read has already returned.
        if (mLintener != null)
            mLintener.onResponse(result);
    }

}
