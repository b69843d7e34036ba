/*
 * Builds per-instance OkHttp clients and Retrofit services that run GET, POST, JSON, multipart
 * upload and resumable download requests through RxJava, handing results to listener-backed
 * subscribers. Each getInstance overload runs the constructor, which prepares an OkHttp builder
 * (cache, interceptors, timeouts, pool) and a Retrofit builder with Gson and RxJava adapters, but
 * builds neither. Optional HTTPS setup changes the OkHttp builder, so it must come before a
 * request method. Each request method then builds the client, attaches it to Retrofit, builds
 * Retrofit and creates the service, so builder changes made between calls apply to the next
 * request. Download resume state lives in preferences keyed by the target file's absolute path,
 * together with a ".tmp" file beside it.
 */
package com.talnorio.android.framework.http;

import android.text.TextUtils;

import com.talnorio.android.framework.component.BiApplication;
import com.talnorio.android.framework.interf.TalnoRioHttpDownloadListener;
import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.interf.TalnoRioHttpUploadListener;
import com.talnorio.android.framework.util.TalnoRioFileUtil;
import com.talnorio.android.framework.util.TalnoRioFormatUtil;
import com.talnorio.android.framework.util.TalnoRioPreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述:网络请求工具类
 */
public class TalnoRioHttpUtil {
    /**
     * Used for the connect and write timeouts, in seconds; the read timeout is not set here and
     * stays at OkHttp's default.
     */
    private static final int TIMEOUT = 30;//默认超时时间
    /**
     * Fallback used by the constructor whenever the caller passes a null or empty base URL.
     */
    private static final String BASE_URL = "http://api.dev.example";

    /**
     * Each instance has its own builders and clients, so its requests build from the base URL and
     * headers it was constructed with. The disk cache is shared, as one cache serves a directory.
     */
    private Retrofit.Builder mRetrofitBuilder;
    private Retrofit mRetrofit;
    private OkHttpClient.Builder mOkHttpClientBuilder;
    private OkHttpClient mOkHttpClient;
    private TalnoRioHttpService mHttpService;
    /**
     * Created by the first constructed instance and never replaced, so later instances reuse that
     * first directory and size.
     */
    private static Cache mCache = null;
    /**
     * Field initialisers run before the constructor body, so BiApplication must already be set up
     * before any instance is created.
     */
    private File HTTP_CACHE_DIR = new File(TalnoRioFileUtil.getAppCache(BiApplication.getInstance().getContext()) + "/http_cache");

    /**
     * Replacing an empty URL here means buildRetrofit always receives a non-empty one. The OkHttp
     * builder is prepared before the Retrofit builder, and both stay unbuilt until a request
     * method runs.
     */
    private TalnoRioHttpUtil(String baseUrl, Map<String, String> headers, int maxCacheTime) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = BASE_URL;
        }

        //初始化okhttp
        buildOKHttpClient(headers, maxCacheTime);
        //初始化retrofit
        buildRetrofit(baseUrl);
    }

    /**
     * okhttp 相关设置
     *
     * @param headers     请求头
     * @param maxCacheSec 缓存超时时间(秒)
     */
    private void buildOKHttpClient(Map<String, String> headers, int maxCacheSec) {

        // The cache directory is created up front; the mkdirs result is not checked.
        if (!HTTP_CACHE_DIR.exists()) {
            HTTP_CACHE_DIR.mkdirs();
        }
        if (mCache == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
            mCache = new Cache(HTTP_CACHE_DIR, 10 * 1024 * 1024);
        }

        mOkHttpClientBuilder = new OkHttpClient.Builder();
        mOkHttpClientBuilder.cache(mCache);//设置okhttp缓存
        // Application interceptors run in the order they are added, so the logger runs ahead of
        // the header interceptor.
        mOkHttpClientBuilder.addInterceptor(new LoggerInterceptor("school", true));//设置打印拦截器
        mOkHttpClientBuilder.addInterceptor(new TalnoRioHttpHeader(headers));//请求头拦截器
        // As a network interceptor, this runs only for requests that reach the network, not for
        // answers served from the cache; the getInstance overloads without a cache time pass 0.
        mOkHttpClientBuilder.addNetworkInterceptor(new TalnoRioHttpCache(maxCacheSec));//缓存拦截器
        mOkHttpClientBuilder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClientBuilder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClientBuilder.connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS));//最多5个空闲连接,空闲连接保活10秒
    }

    /**
     * Replaces the builder's socket factory and returns this for chaining; it affects only
     * requests started after this call.
     */
    public TalnoRioHttpUtil setHttpsCertificate(File certificate, String password) {
        mOkHttpClientBuilder.sslSocketFactory(getSocketFactory(certificate, password));
        return this;
    }

    public TalnoRioHttpUtil setHttpsCertificate(InputStream cerStream, String password) {
        mOkHttpClientBuilder.sslSocketFactory(getSocketFactory(cerStream, password));
        return this;
    }

    //输入流证书
    private SSLSocketFactory getSocketFactory(InputStream cerStream, String password) {
        // The same keystore supplies both the client key material and the trusted certificates.
        // Each checked exception is printed and the method falls through to return null.
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());//创建密钥库
            // The password must be non-null, because toCharArray is called on it here and again
            // below.
            keyStore.load(cerStream, password.toCharArray());

            //创建密钥管理器
            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyFactory.init(keyStore, password.toCharArray());

            //创建信任管理器
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(keyStore);

            // The TLS context is initialised with the key managers, the trust managers and a fresh
            // SecureRandom.
            SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above, so callers receive null on any load or
        // init failure.
        return null;
    }

    //文件证书
    private SSLSocketFactory getSocketFactory(File certificate, String password) {

        // A missing path or a directory returns null without opening anything.
        if (!certificate.exists() || !certificate.isFile()) {
            return null;
        }
        try {
            return getSocketFactory(new FileInputStream(certificate), password);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Retrofit 相关设置
     *
     * @param url
     */
    private void buildRetrofit(String url) {
        // Only the builder is prepared here; the constructor's fallback ensures the URL guard
        // below always passes.
        mRetrofitBuilder = new Retrofit.Builder();
        mRetrofitBuilder.addConverterFactory(GsonConverterFactory.create());//gson转换器
        mRetrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());//rxjava支持
        if (!TextUtils.isEmpty(url)) {
            mRetrofitBuilder.baseUrl(url);//设置服务地址
        }
    }

    //生成请求服务的实现
    private <T> T createHttpService(Class<T> resClass) {
        // mRetrofit is null until a request method builds it, so this is only reached from within
        // those methods.
        return mRetrofit.create(resClass);
    }

    private void getDefaultHttpService() {
        mHttpService = createHttpService(TalnoRioHttpService.class);
    }

    /**
     * Each overload returns a new instance rather than a shared one; omitted arguments become a
     * null URL (then BASE_URL), null headers and a cache time of 0.
     */
    public static TalnoRioHttpUtil getInstance(String baseUrl, Map<String, String> headers, int maxCacheTime) {
        return new TalnoRioHttpUtil(baseUrl, headers, maxCacheTime);
    }

    public static TalnoRioHttpUtil getInstance(String baseUrl, Map<String, String> headers) {
        return new TalnoRioHttpUtil(baseUrl, headers, 0);
    }

    public static TalnoRioHttpUtil getInstance(String baseUrl, int maxCacheTime) {
        return new TalnoRioHttpUtil(baseUrl, null, maxCacheTime);
    }

    public static TalnoRioHttpUtil getInstance(String baseUrl) {
        return new TalnoRioHttpUtil(baseUrl, null, 0);
    }

    public static TalnoRioHttpUtil getInstance(Map<String, String> headers, int maxCacheTime) {
        return new TalnoRioHttpUtil(null, headers, maxCacheTime);
    }

    public static TalnoRioHttpUtil getInstance(Map<String, String> headers) {
        return new TalnoRioHttpUtil(null, headers, 0);
    }

    public static TalnoRioHttpUtil getInstance() {
        return new TalnoRioHttpUtil(null, null, 0);
    }

    /**
     * get方式获取数据
     *
     * @param url
     * @param maps
     * @param httpResponseLintener
     */
    public Subscription get(String url, Map<String, String> maps, TalnoRioHttpResponseLintener httpResponseLintener) {
        // The client, Retrofit and service are rebuilt on every call, so builder changes made
        // since the previous request take effect here.
        mOkHttpClient = mOkHttpClientBuilder.build();
        mRetrofitBuilder.client(mOkHttpClient);
        mRetrofit = mRetrofitBuilder.build();
        getDefaultHttpService();

        // A null or empty map goes to the one-argument service method, so no parameter map is
        // passed in that case.
        if (null != maps && !maps.isEmpty()) {
            // The request runs on an io thread and results are observed on the Android main
            // thread; the returned Subscription can be handed to cancel.
            return mHttpService.get(url, maps)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TalnoRioHttpResopnseSubscriber(httpResponseLintener));
        } else {
            return mHttpService.get(url)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TalnoRioHttpResopnseSubscriber(httpResponseLintener));
        }
    }

    /**
     * post方式获取数据
     *
     * @param url
     * @param maps
     * @param httpResponseLintener
     */
    public Subscription post(String url, Map<String, String> maps, TalnoRioHttpResponseLintener httpResponseLintener) {
        // Rebuilt per call for the same reason as in get.
        mOkHttpClient = mOkHttpClientBuilder.build();
        mRetrofitBuilder.client(mOkHttpClient);
        mRetrofit = mRetrofitBuilder.build();
        getDefaultHttpService();

        // A non-empty map goes to the two-argument post; otherwise the single-argument overload is
        // used.
        if (null != maps && !maps.isEmpty()) {
            return mHttpService.post(url, maps)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TalnoRioHttpResopnseSubscriber(httpResponseLintener));
        } else {
            return mHttpService.post(url)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TalnoRioHttpResopnseSubscriber(httpResponseLintener));
        }
    }

    /**
     * json方式获取数据
     *
     * @param url
     * @param whereJson
     * @param httpResponseLintener
     */
    public Subscription json(String url, String whereJson, TalnoRioHttpResponseLintener httpResponseLintener) {
        mOkHttpClient = mOkHttpClientBuilder.build();
        mRetrofitBuilder.client(mOkHttpClient);
        mRetrofit = mRetrofitBuilder.build();
        getDefaultHttpService();

        // whereJson is sent as-is as the body text; the charset in the media type makes OkHttp
        // encode it as UTF-8.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, whereJson);

        return mHttpService.json(url, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TalnoRioHttpResopnseSubscriber(httpResponseLintener));
    }

    /**
     * 上传文件
     *
     * @param url
     * @param file
     * @param httpUploadListener
     */
    public Subscription upload(String url, File file, TalnoRioHttpUploadListener httpUploadListener) {
        mOkHttpClient = mOkHttpClientBuilder.build();
        mRetrofitBuilder.client(mOkHttpClient);
        mRetrofit = mRetrofitBuilder.build();
        getDefaultHttpService();

        // The upload listener is given to both the request body and the subscriber.
        TalnoRioUploadFileRequestBody fileBody = new TalnoRioUploadFileRequestBody(file, httpUploadListener);
        // The file name serves as both the form field name and the filename, e.g. "a.jpg" yields
        // field "a.jpg" with filename "a.jpg".
        MultipartBody.Part part = MultipartBody.Part.createFormData(file.getName(), file.getName(), fileBody);

        return mHttpService.upload(url, part)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TalnoRioHttpUploadSubscriber(httpUploadListener));
    }

    /**
     * 下载文件
     *
     * @param url
     * @param file
     * @param httpDownloadListener
     */
    public Subscription download(String url, File file, TalnoRioHttpDownloadListener httpDownloadListener) {
        // Defaults to a fresh download, which starts at byte 0 and clears any stored progress for
        // this path.
        return download(url, file, true, httpDownloadListener);
    }

    /**
     * 下载文件
     *
     * @param url
     * @param file
     * @param isFresh              是否是重新开始下载
     * @param httpDownloadListener
     */
    public Subscription download(String url, File file, boolean isFresh, TalnoRioHttpDownloadListener httpDownloadListener) {

        // The file must have a parent path, because getParentFile is dereferenced here.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Byte offset handed to the subscriber; it stays 0 for a fresh download or when no usable
        // resume state exists.
        long downloadLen = 0;
        OkHttpClient.Builder okHttpClientBuilder = mOkHttpClientBuilder;
        // A fresh start removes both stored counters for this path; the ".tmp" file itself is not
        // touched here.
        if (isFresh) {//如果是重新开始下载
            //清理下载进度信息
            TalnoRioPreferenceUtil.remove(BiApplication.getInstance().getContext(), "download_total_cache", file.getAbsolutePath());
            TalnoRioPreferenceUtil.remove(BiApplication.getInstance().getContext(), "download_write_cache", file.getAbsolutePath());
        } else {
            //添加断点续传请求头
            Map<String, String> headers = new HashMap<String, String>();

            // Stored count of bytes already written for this path, with 0L as the default.
            Long downloadCache = (Long) TalnoRioPreferenceUtil.get(BiApplication.getInstance().getContext(), "download_write_cache", file.getAbsolutePath(), 0L);
            File broken = new File(file.getAbsolutePath() + ".tmp");
            // The offset is resumed only if the ".tmp" file exists and the stored count is
            // non-zero, e.g. 5000 gives "bytes=5000-"; otherwise "bytes=0-" is still sent.
            if (broken.exists() && null != downloadCache && 0 != downloadCache) {
                downloadLen = downloadCache;
            }

            headers.put("Range", "bytes=" + downloadLen + "-");//确定开始位置
            // This interceptor is added to a copy of the builder, so only this request carries the
            // Range header.
            okHttpClientBuilder = mOkHttpClientBuilder.build().newBuilder().addInterceptor(new TalnoRioHttpHeader(headers));
        }

        // The builder here is either the shared one (fresh start) or the copy carrying the Range
        // header.
        mOkHttpClient = okHttpClientBuilder.build();
        mRetrofitBuilder.client(mOkHttpClient);
        mRetrofit = mRetrofitBuilder.build();
        getDefaultHttpService();

        // Results are observed on an io thread rather than the main thread, so the subscriber's
        // callbacks and file writes run off the UI thread.
        return mHttpService.download(url)
                .subscribeOn(Schedulers.io())//请求在子线程中完成，并创建新的订阅者进行监听下载进度
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())//下载文件保存文件也在子线程完成
                .subscribe(new TalnoRioHttpDownloadSubscriber(file, isFresh, downloadLen, httpDownloadListener));
    }

    /**
     * 获取文件开始下载百分比(用来断点续传)
     *
     * @param file
     * @return
     */
    public static double getDownloadStartPercent(File file) {
        // Both counters default to 0L, and the same ".tmp" file that download checks is required
        // before any percentage is reported.
        Long downloadCache = (Long) TalnoRioPreferenceUtil.get(BiApplication.getInstance().getContext(), "download_write_cache", file.getAbsolutePath(), 0L);
        Long downloadTotalCache = (Long) TalnoRioPreferenceUtil.get(BiApplication.getInstance().getContext(), "download_total_cache", file.getAbsolutePath(), 0L);
        File broken = new File(file.getAbsolutePath() + ".tmp");
        // A missing or zero counter, or a missing ".tmp" file, reports 0.
        if (null == downloadCache || null == downloadTotalCache || !broken.exists() || 0 == downloadCache || 0 == downloadTotalCache) {
            return 0;
        } else {
            // Written over total, times 100, then passed to roundUp; e.g. 2,500,000 of 10,000,000
            // bytes gives 25.
            return TalnoRioFormatUtil.roundUp((double) downloadCache / (double) downloadTotalCache * 100d);
        }
    }

    /**
     * 清理断点续传信息
     */
    public static void cleanDownloadTmpInfo(File file) {
        //清理下载进度信息
        TalnoRioPreferenceUtil.remove(BiApplication.getInstance().getContext(), "download_total_cache", file.getAbsolutePath());
        // Both counters and the ".tmp" file are cleared, so the next non-fresh download sends
        // "bytes=0-"; the target file itself is left alone.
        TalnoRioPreferenceUtil.remove(BiApplication.getInstance().getContext(), "download_write_cache", file.getAbsolutePath());
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        if (tmp.exists()) {
            tmp.delete();
        }
    }

    /**
     * 取消网络请求
     *
     * @param subscriber
     */
    public static void cancel(Subscription subscriber) {
        // Null or already-unsubscribed subscriptions are ignored, so this can be called more than
        // once.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
    }
}
