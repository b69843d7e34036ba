/*
 * Callbacks for a network request, with the response body delivered as a string.
 */
package com.talnorio.android.framework.interf;

/**
 * 描述:网络请求回调监听
 */
public interface TalnoRioHttpResponseLintener {

    void onStart();

    void onCompleted();

    void onError(Throwable e);

    void onResponse(String response);
}
