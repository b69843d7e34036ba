/*
 * Rewrites every response's caching headers so that it is marked cacheable for the configured
 * number of seconds, whatever the server sent.
 */
package com.talnorio.android.framework.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 描述:缓存拦截器，设置网络响应的缓存时间
 */
public class TalnoRioHttpCache implements Interceptor {

    private int mMaxCacheSec; //缓存超时时间(秒)

    public TalnoRioHttpCache(int maxCacheSec) {
        mMaxCacheSec = maxCacheSec;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + mMaxCacheSec)
                .build();
    }
}
