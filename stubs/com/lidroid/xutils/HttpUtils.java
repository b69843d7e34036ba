// Stand-in for xUtils 2's HttpUtils: downloads a file on a background thread, resuming with a Range request.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Progress is posted at most once every 200 ms, a fixed interval, where xUtils 2 takes the
     * interval from the callback's rate, set with setRate.
     */
    private static final long RATE = 200;

    /**
     * autoResume goes on from the bytes already in target; autoRename takes the server's file name
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // Each download starts a thread of its own, where xUtils 2 queues its requests on its own
        // executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url, new File(target), autoResume, autoRename, callBack, handler);
                    if (file != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<>(file));
                            }
                        });
                    }
                } catch (final HttpException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
        return handler;
    }

    /**
     * The saved file, or null when cancelled
     */
    private static File fetch(String url, File file, boolean autoResume, boolean autoRename,
                              RequestCallBack<File> callBack, HttpHandler<File> handler) throws HttpException {
        HttpURLConnection connection = null;
        try {
            long start = autoResume && file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code + " " + connection.getResponseMessage());
            }
            // 200 instead of 206: the server sends the whole file again
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                start = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : start + length;
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long current = start;
                long last = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (handler.isCancelled()) {
                        return null;
                    }
                    out.write(buffer, 0, len);
                    current += len;
                    long now = System.currentTimeMillis();
                    if (now - last >= RATE) {
                        last = now;
                        postLoading(handler, callBack, total, current);
                    }
                }
                postLoading(handler, callBack, total, current);
            } finally {
                out.close();
                in.close();
            }
            String disposition = connection.getHeaderField("Content-Disposition");
            if (autoRename && disposition != null && disposition.contains("filename=")) {
                String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
                File renamed = new File(file.getParentFile(), name);
                if (name.length() > 0 && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            return file;
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void postLoading(HttpHandler<File> handler, final RequestCallBack<File> callBack,
                                    final long total, final long current) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }
}
