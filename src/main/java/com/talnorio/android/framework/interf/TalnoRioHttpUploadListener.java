/*
 * Callbacks for a file upload: start, progress, completion, error, and the server's response as a
 * string.
 */
package com.talnorio.android.framework.interf;

/**
 * 描述:文件上传回调监听
 */
public interface TalnoRioHttpUploadListener {

    void onStart();

    /**
     * @param writeSize 已上传的大小
     * @param totalSize 文件大小
     * @param percent   上传百分比
     */
    void onProgress(long writeSize, long totalSize, double percent);

    void onCompleted();

    void onError(Throwable e);

    void onResponse(String response);
}
