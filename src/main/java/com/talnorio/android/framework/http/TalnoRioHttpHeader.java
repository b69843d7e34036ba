/*
 * Adds a fixed set of headers to every outgoing request before passing it down the chain.
 */
package com.talnorio.android.framework.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述:请求头拦截器，给每个请求加上设置的请求头
 */
public class TalnoRioHttpHeader implements Interceptor {

    private Map<String, String> mHeaders;

    public TalnoRioHttpHeader(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // A null map leaves the request unchanged.
        if (mHeaders != null) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                // header replaces any existing value under that name rather than adding a second
                // one.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
