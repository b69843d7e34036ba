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


    /**
     * There is no UI-thread hop here: every callback runs on whichever thread the Observable
     * delivers on.
     */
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
        String result = "";
        try {
            // string() buffers the whole body in memory. On a read failure the listener receives
            // "", so an empty result may mean an error.
            result = responseBody.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mLintener != null)
            mLintener.onResponse(result);
    }
}
