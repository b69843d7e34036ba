/*
 * Background thread that fetches a URL with HttpURLConnection into update.apk under the app's
 * download path and reports through a FiledownloadListener. Listener callbacks run on this thread,
 * so receivers must post to the UI thread themselves. The file is recreated empty before the
 * response code is checked, and onStart fires even when the response is not HTTP 200.
 */
package lannelix.en.jj3q.three.down.custom;

import lannelix.en.jj3q.three.down.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * description: 文件下载
 */

public class FileDownloadThread extends Thread {
    String fileUrl;
    FiledownloadListener listener;

    public FileDownloadThread(String fileUrl, FiledownloadListener listener) {
        this.fileUrl = fileUrl;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        int responseCode = 0;
        File path = null;
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            responseCode = connection.getResponseCode();
            int totalLeng = connection.getContentLength();
            String downloadPath = Utils.getApkDownloadPath();
            path = new File(downloadPath +File.separator+ "update.apk");
            // Deleting and recreating means any previous download is discarded, even if this one
            // later fails.
            if (path.exists()) {
                path.delete();

            }
            path.createNewFile();

        //通知用户开始下载
        listener.onStart();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try (InputStream inputStream = connection.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(path)) {
                byte[] buffer = new byte[2048];
                int progress = 0;
                int lenth = 0;
                while ((lenth = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, lenth);
                    progress += lenth;
                    // Reports the running byte count after every read of up to 2048 bytes;
                    // totalLeng is -1 when the server sends no length.
                    listener.onLoading(progress, totalLeng);
                }
                outputStream.flush();
            }
            //下载成功结束
            listener.onCompelet(path);
        } else {
            listener.onError(responseCode, "网络错误");
        }
    } catch(
            MalformedURLException e)

    {
        e.printStackTrace();
        // responseCode stays 0 when the failure happens before a response arrives.
        listener.onError(responseCode, "网络错误");
    } catch(
            IOException e)

    {
        e.printStackTrace();
        listener.onError(responseCode, "网络错误");
    }
}
}
