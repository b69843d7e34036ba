// Stand-in for okhttplib's OkHttpUtil: a synchronous GET over OkHttp 3.
package com.okhttplib;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {

    private static OkHttpUtil sDefault;

    private final OkHttpClient mClient = new OkHttpClient();

    /**
     * requestTag: who asks (kept by the library to cancel its requests; not needed here)
     */
    public static synchronized OkHttpUtil getDefault(Object requestTag) {
        if (sDefault == null) {
            sDefault = new OkHttpUtil();
        }
        return sDefault;
    }

    /**
     * Fills info's retDetail with the response body, or the error when the request fails
     */
    public void doGetSync(HttpInfo info) {
        Request request = new Request.Builder().url(info.getUrl()).build();
        try (Response response = mClient.newCall(request).execute()) {
            info.setRetDetail(new String(response.body().bytes(), info.getResponseEncoding()));
        } catch (IOException e) {
            info.setRetDetail(e.getMessage());
        }
    }
}
