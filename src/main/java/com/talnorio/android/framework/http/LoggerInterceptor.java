/*
 * Logs each request's method, URL and headers, then the response code, and, when enabled, the body
 * of text or JSON responses.
 */
package com.talnorio.android.framework.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * 描述:打印请求和响应的拦截器
 */
public class LoggerInterceptor implements Interceptor {

    private String mTag;
    private boolean mShowResponse; //是否打印响应体

    public LoggerInterceptor(String tag, boolean showResponse) {
        mTag = tag;
        mShowResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Timber.tag(mTag).d("request: %s %s %s", request.method(), request.url(), request.headers());
        Response response = chain.proceed(request);
        Timber.tag(mTag).d("response: %d %s", response.code(), request.url());
        // 只打印文本类响应体，下载的文件流不读取
        MediaType type = response.body() != null ? response.body().contentType() : null;
        // For example, text/html and application/json pass this check, while
        // application/octet-stream does not.
        if (mShowResponse && type != null && ("text".equals(type.type()) || type.subtype().contains("json"))) {
            // peekBody copies at most 1 MiB without consuming the body, so the caller can still
            // read the full response.
            Timber.tag(mTag).d("body: %s", response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}
