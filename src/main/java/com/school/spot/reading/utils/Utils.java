/*
 * Reads book files from the app's assets through the static context held by SpotApp.
 */
package com.school.spot.reading.utils;

import com.school.spot.reading.SpotApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * 打开课本文件; 不做解密, 原样返回 assets 中的文件
     */
    public static InputStream decryptFile(String path) throws IOException {
        // SpotApp.sContext must be set first. A missing asset throws FileNotFoundException, which
        // is an IOException.
        return SpotApp.sContext.getAssets().open(path);
    }

    /**
     * 读取课本图片; 不做解密, 原样返回 assets 中文件的字节, 读取失败时为 null
     */
    public static byte[] decryptImage(String path) {
        InputStream in = null;
        try {
            in = decryptFile(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1; for example, a 10000-byte file is
            // read as 4096, 4096 and 1808 bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both success and failure; an error while closing is only
            // printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
