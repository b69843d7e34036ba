/*
 * Streams an HTTP response body into a ".tmp" file beside the target path, starting at a given
 * byte offset, and renames it to the target once the stream ends. onNext does all the disk work
 * through writeToDisk. writeToDisk stores the total size and the bytes written so far in
 * preferences, keyed by the target path, and posts progress to the listener on the UI thread after
 * each buffer. onCompleted and onError are also posted to the UI thread, but onStart calls the
 * listener directly. An IOException during the write is reported through onError, followed by
 * unsubscribe.
 */
package com.talnorio.android.framework.http;

import com.talnorio.android.framework.component.BiApplication;
import com.talnorio.android.framework.interf.TalnoRioHttpDownloadListener;
import com.talnorio.android.framework.util.TalnoRioFileUtil;
import com.talnorio.android.framework.util.TalnoRioFormatUtil;
import com.talnorio.android.framework.util.TalnoRioPreferenceUtil;
import com.talnorio.android.framework.util.TalnoRioUiThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.ResponseBody;

import rx.Subscriber;

/**
 * 描述:下载订阅者实体类
 */

public class TalnoRioHttpDownloadSubscriber extends Subscriber<ResponseBody> {

    /**
     * Stays null when the constructor gets null, so every callback checks it before use.
     */
    private TalnoRioHttpDownloadListener mLintener;//网络请求回调监听
    /**
     * Final destination; the working file is this path with ".tmp" appended.
     */
    private File mSaveFile = null; //下载文件保存地址
    /**
     * True discards any existing ".tmp" and starts over; false reuses an existing ".tmp" so
     * writing continues at mWriteSize.
     */
    private boolean mOverwrite = true; //是否覆盖已有的缓存文件重新下载
    /**
     * Length of the opened ".tmp" file, used as the denominator of the percentage.
     */
    private long totalSize = 0; //文件大小
    /**
     * Byte offset where writing starts, advanced by each buffer written; 0 also causes the old
     * ".tmp" to be deleted.
     */
    private long mWriteSize = 0; //已写入磁盘的文件大小
    /**
     * Taken from the body's contentLength and used to preallocate a new ".tmp" file.
     */
    private long downloadSize = 0; //下载文件大小
    private double percent = 0; //下载百分比

    /**
     * 文件下载回调
     * @param file  下载文件保存地址
     * @param overwrite  是否覆盖已有的缓存文件重新下载
     * @param writeSize  已独写入的大小
     * @param uiThreadCallback  下载回调监听
     */
    public TalnoRioHttpDownloadSubscriber(File file, boolean overwrite, long writeSize, TalnoRioHttpDownloadListener uiThreadCallback) {
        if (file != null) {
            mSaveFile = file;
        }
        mOverwrite = overwrite;
        // writeSize becomes the seek position in writeToDisk, so it must match the bytes already
        // in an existing ".tmp".
        mWriteSize = writeSize;
        if (uiThreadCallback != null)
            mLintener = uiThreadCallback;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLintener != null)
            mLintener.onStart();
    }

    @Override
    public void onCompleted() {
        if (mLintener != null) {
            // Completion is posted to the UI thread, like progress, because onNext runs on the io
            // thread.
            TalnoRioUiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLintener.onCompleted();
                }
            });
        }
    }

    @Override
    public void onError(final Throwable e) {
        if (mLintener != null) {
            TalnoRioUiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The raw failure is first mapped to a ResponeThrowable carrying a framework
                    // code and message.
                    mLintener.onError(TalnoRioHttpExceptionHandle.handleException(e));
                }
            });
        }
    }

    @Override
    public void onNext(final ResponseBody responseBody) {
        // Read here on the io thread (observeOn), before onCompleted runs: the call is cancelled
        // once onCompleted has run.
        writeToDisk(responseBody);
    }

    private void writeToDisk(ResponseBody body) {
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len = 0;
        RandomAccessFile savedFile = null;

        try {
            // 文件总大小
            downloadSize = body.contentLength();

            File tempFile = new File(mSaveFile.getAbsolutePath() + ".tmp");
            // 当写入大小为0时删除缓存文件
            if (0 == mWriteSize) {
                tempFile.delete();
            }

            // 目标文件如果已存在，先删除
            if (mSaveFile.exists()) {
                mSaveFile.delete();
            }

            // 如果允许覆盖，则重新创建缓存文件
            if (mOverwrite) {

                if (tempFile.exists()) {
                    // 如果缓存文件已存在，则删除
                    tempFile.delete();
                }

                tempFile.createNewFile();
                // Mode "rwd" writes file content through to the device on each write.
                savedFile = new RandomAccessFile(tempFile, "rwd");
                // Preallocates the whole file, so its length equals the content length; for
                // example, 10000 bytes gives a 10000-byte file written from offset mWriteSize.
                savedFile.setLength(downloadSize);
            } else {
                // 如果文件存在，则使用追加方式
                if (tempFile.exists()) {
                    // The existing file keeps the length set when it was created, and that length
                    // becomes totalSize.
                    savedFile = new RandomAccessFile(tempFile, "rwd");
                } else {
                    tempFile.createNewFile();
                    savedFile = new RandomAccessFile(tempFile, "rwd");
                    savedFile.setLength(downloadSize);
                }
            }

            // In the resume branch this is the existing file's length, not this response's content
            // length.
            totalSize = savedFile.length();
            TalnoRioPreferenceUtil.put(BiApplication.getInstance().getContext(), "download_total_cache", mSaveFile.getAbsolutePath(), totalSize);

            // Writes continue at the stored offset; with 0 they overwrite from the start of the
            // preallocated file.
            savedFile.seek(mWriteSize);
            is = body.byteStream();

            while ((len = is.read(buf)) != -1) {
                savedFile.write(buf, 0, len);
                // This running total feeds both the stored progress and the percentage.
                mWriteSize = mWriteSize + len;

                //缓存文件下载进度
                TalnoRioPreferenceUtil.put(BiApplication.getInstance().getContext(), "download_write_cache", mSaveFile.getAbsolutePath(), mWriteSize);

                // 计算文件下载进度百分比
                double temp = mWriteSize;
                // Dividing as doubles avoids integer division; 2048 of 8192 gives 25.0 before
                // roundUp.
                double size = totalSize;

                percent = TalnoRioFormatUtil.roundUp((temp / size) * 100);

                if (mLintener != null) {
                    // The Runnable reads the fields when it runs, not when posted, so the listener
                    // may see a later mWriteSize than this iteration's.
                    TalnoRioUiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLintener.onProgress(mWriteSize, totalSize, percent);
                        }
                    });
                }
            }

            // 清除缓存文件大小
            TalnoRioPreferenceUtil.remove(BiApplication.getInstance().getContext(), "download_total_cache", mSaveFile.getAbsolutePath());
            // Reached only when the stream ended without an exception, so the stored resume state
            // is dropped only for a finished download.
            TalnoRioPreferenceUtil.remove(BiApplication.getInstance().getContext(), "download_write_cache", mSaveFile.getAbsolutePath());

            // The target was deleted earlier, so the rename does not meet an existing file.
            TalnoRioFileUtil.rename(tempFile, mSaveFile);
            TalnoRioFileUtil.grantPower("755", mSaveFile); // 文件赋权，即赋755，所有者可读可写可执行，其他用户可读可执行

        } catch (IOException e) {
            // A disk or stream failure goes to the listener's onError; the unsubscribe keeps
            // onCompleted from following it.
            onError(e);
            unsubscribe();
        } finally {
            // Both streams are closed on success and on failure; close errors are only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (savedFile != null) {
                try {
                    savedFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
