/*
 * Callbacks for a file download: start, progress with sizes and percent, error and completion.
 */
package com.talnorio.android.framework.interf;

/**
 * 描述:文件下载回调监听
 */
public interface TalnoRioHttpDownloadListener {

    void onStart();

    /**
     * @param writeSize 已写入的大小
     * @param totalSize 文件大小
     * @param percent   下载百分比
     */
    void onProgress(long writeSize, long totalSize, double percent);

    void onError(Throwable e);

    void onCompleted();
}
