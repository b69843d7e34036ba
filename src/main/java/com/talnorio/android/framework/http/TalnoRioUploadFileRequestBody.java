/*
 * Streams a file as an octet-stream request body and reports progress after every chunk it writes.
 * Each onProgress call is posted to the UI thread, so it may run after writeTo has returned. Only
 * progress is reported here; start, completion and errors are not.
 */
package com.talnorio.android.framework.http;

import com.talnorio.android.framework.interf.TalnoRioHttpUploadListener;
import com.talnorio.android.framework.util.TalnoRioFormatUtil;
import com.talnorio.android.framework.util.TalnoRioUiThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * 描述:上传文件请求体，写出文件时回调上传进度
 */
public class TalnoRioUploadFileRequestBody extends RequestBody {

    private File mFile;
    private TalnoRioHttpUploadListener mLintener;

    public TalnoRioUploadFileRequestBody(File file, TalnoRioHttpUploadListener listener) {
        mFile = file;
        mLintener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        // Reports the file's length as the body length; a file that does not exist gives 0.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        byte[] buf = new byte[4096];
        int len;
        long written = 0;
        InputStream is = new FileInputStream(mFile);
        try {
            while ((len = is.read(buf)) != -1) {
                sink.write(buf, 0, len);
                written += len;
                if (mLintener != null) {
                    // written keeps changing, so each posted task captures its own copy.
                    final long size = written;
                    TalnoRioUiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, 2048 of 3000 bytes gives 68.266…, which is rounded to
                            // 68.27. An empty file never reaches this point, because its first
                            // read returns -1.
                            mLintener.onProgress(size, total, TalnoRioFormatUtil.roundUp((double) size / total * 100));
                        }
                    });
                }
            }
        } finally {
            is.close();
        }
    }
}
