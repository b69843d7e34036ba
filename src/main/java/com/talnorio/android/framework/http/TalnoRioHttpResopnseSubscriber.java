/*
 * Reads the whole response body as one string and passes it to the listener through onResponse.
 * Unlike the download and upload subscribers, it posts nothing to the UI thread: each callback
 * runs on whichever thread delivers it. Errors are mapped through handleException first.
 */
package com.talnorio.android.framework.http;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Subscriber;

/**
 * 描述:响应订阅者实体类
 */

public class TalnoRioHttpResopnseSubscriber extends Subscriber<ResponseBody> {
    private TalnoRioHttpResponseLintener mLintener;//网络请求回调监听

    public TalnoRioHttpResopnseSubscriber(TalnoRioHttpResponseLintener uiThreadCallback) {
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
        if (mLintener != null)
            mLintener.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        if (mLintener != null)
            mLintener.onError(TalnoRioHttpExceptionHandle.handleException(e));
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        // The early return in the catch keeps this empty default from ever reaching onResponse
        // after a failed read.
        String result = "";
        try {
            // string() buffers the whole body in memory. A read failure goes to onError, and the
            // unsubscribe keeps onCompleted from following it.
            result = responseBody.string();
        } catch (IOException e) {
            onError(e);
            unsubscribe();
            return;
        }
        // Called on the delivering thread, before onCompleted for a single-body response.
        if (mLintener != null)
            mLintener.onResponse(result);
    }
}
