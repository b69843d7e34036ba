/*
 * Retrofit interface in which each method returns an Observable of the raw ResponseBody; the
 * caller picks the subscriber that reads it.
 */
package com.talnorio.android.framework.http;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 描述:网络请求数据接口
 */
public interface TalnoRioHttpService {

    @GET
    Observable<ResponseBody> get(@Url String url);

    @GET("{url}")
    Observable<ResponseBody> get(@Path(value = "url") String url, @QueryMap Map<String, String> params);

    @POST
    Observable<ResponseBody> post(@Url String url);

    /**
     * The params are sent as query parameters, not as a form body.
     */
    @POST("{url}")
    Observable<ResponseBody> post(@Path(value = "url") String url, @QueryMap Map<String, String> params);

    /**
     * The content type comes from the supplied RequestBody.
     */
    @POST
    Observable<ResponseBody> json(@Url String url, @Body RequestBody body);

    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @Part MultipartBody.Part parts);

    /**
     * The extra body is sent as a part named "description" alongside the file part.
     */
    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url, @Part("description") RequestBody body, @Part MultipartBody.Part parts);

    @Streaming//流式读取响应体，不整体缓存到内存
    @GET
    Observable<ResponseBody> download(@Url String url);
}
