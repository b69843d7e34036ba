/*
 * Reads streams into fixed buffers, packs files and directory trees into a zip archive, and
 * extracts a zip archive into a directory. zipFiles opens one ZipOutputStream and hands each
 * existing source to the recursive zipFile(ZipOutputStream, File, String), which builds entry
 * names from parent paths so the tree layout is kept in the archive. unZip goes the other way,
 * decoding entry names with the charset named by EncodeUtil.getEncode and creating parent
 * directories as it writes. Errors are mostly printed: unZip reports them as false, the zip
 * methods return normally, and only readStreamIOExce lets IOException reach the caller.
 */
package lannelix.en.jj3q.three.down.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final String TAG = "";


    /**
     * 读取inputStream 所有数据 并return 读取的字节数
     */

    public static int readStream(InputStream inputStream, byte[] data) {
        // Returns 0 without reading for a null stream or a null or empty buffer.
        if (inputStream == null || data == null || data.length == 0)
            return 0;

        int nReadTotal = 0;
        try {
            int read;
            // One read call may deliver fewer bytes than asked, so the loop keeps asking for the
            // remaining space until the buffer is full or the stream ends. A 10-byte buffer on a
            // 6-byte stream reads 6, gets -1, logs the shortfall and returns 6.
            do {
                read= inputStream.read(data, nReadTotal, data.length - nReadTotal );
                if(read == -1)
                {
                    break;
                }
                nReadTotal+=read;
            }while (nReadTotal < data.length);

            if( nReadTotal != data.length )
            {
                Log.d(TAG, "total =" + nReadTotal + "  data len = " + data.length);
            }
            return nReadTotal;
        } catch (IOException ioe) {
            // On IOException the trace is printed and the count read so far is returned, so a
            // failure looks like a short read.
            ioe.printStackTrace();
        }
        return nReadTotal;
    }

    // 递归遍历目录下的文件
    public static void zipFile(String logDir, long uploadSize) {
        // Walks the tree depth-first, recursing into each subdirectory listing. Empty or missing
        // paths end that branch, and uploadSize is passed down unchanged.
        if (TextUtils.isEmpty(logDir))
            return;
        File logFile = new File(logDir);
        if (!logFile.exists())
            return;
        if (logFile.isDirectory()) {
            File[] files = logFile.listFiles();
            if (null != files) {
                for (File file : files) {
                    zipFile(file.getAbsolutePath(), uploadSize);
                }
            }
        }
    }

    public static void zipFiles( String dest_zip_file, File[] src_files) {
        if(src_files == null)
            return;



        ZipOutputStream zos = null;
        try {
            // Creates or truncates dest_zip_file, then adds each existing source at the archive
            // root under its own name. Any exception is printed and the method still returns
            // normally.
            zos = new ZipOutputStream(new FileOutputStream(dest_zip_file));
            for (File source : src_files) {
                if (source.exists()) {
                    zipFile(zos, source, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closing the ZipOutputStream writes the archive's central directory, so this close is
            // what turns the file into a readable zip.
            if( zos != null)
            {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取inputStream 所有数据 并return 读取的字节数
     * IOException 仅仅抛出
     */

    public static int readStreamIOExce(InputStream inputStream, byte[] data) throws IOException
    {
        // Uses the same fill loop as readStream, but an IOException propagates instead of being
        // printed.
        if (inputStream == null || data == null || data.length == 0)
            return 0;

            int nReadTotal = 0;
            int read;
            do {
                read= inputStream.read(data, nReadTotal, data.length - nReadTotal );
                if(read == -1)
                {
                    break;
                }
                nReadTotal+=read;
            }while (nReadTotal < data.length);

            if( nReadTotal != data.length )
            {
                Log.d(TAG, "total =" + nReadTotal + "  data len = " + data.length);
            }
            return nReadTotal;
    }

    /**
     * 解压缩zip
     */

    public static boolean unZip(String zipFilePath, String destPath) {
        Log.d(TAG, "unZip " + zipFilePath + " to " + destPath);
        // Any null or empty path returns false before the file system is touched.
        if (zipFilePath == null || zipFilePath.isEmpty() || destPath == null || destPath.isEmpty())
            return false;

        ZipInputStream zipInput = null;
        try {
            File zipFileObj = new File(zipFilePath);

            if (!zipFileObj.exists() || !zipFileObj.isFile()) {
                return false;
            }

            File dest = new File(destPath);
            // The destination is created with all its parents when missing; only a failed mkdirs
            // ends the method early.
            if (!dest.exists()) {
                boolean mk = dest.mkdirs();
                if (!mk) {
                    Log.e(TAG, "mkdir error: " + dest);
                    return false;
                }
            }

            // Charset.forName throws for an unsupported name, and the outer catch turns that into
            // a false return.
            String code = EncodeUtil.getEncode(zipFilePath, true);
            Charset csets = Charset.forName(code);

            // The appended separator keeps a sibling such as /data/out2 from passing the prefix
            // test for /data/out.
            String destCanonical = dest.getCanonicalPath() + File.separator;

            zipInput = new ZipInputStream(new FileInputStream(zipFilePath), csets);
            ZipEntry zipEntry;

            while ((zipEntry = zipInput.getNextEntry()) != null) {
                // Entry names are resolved against dest and made canonical, so a name like "../x"
                // under /data/out becomes /data/x and fails the prefix test.
                File outFile = new File(dest, zipEntry.getName());
                // 跳过解压到目标目录之外的条目
                if (!outFile.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }

                // Parents are created here because an archive may list a file before its directory
                // entry, or without one.
                final File parent = outFile.getParentFile();
                if (parent != null) {
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }

                // Each entry gets its own stream, closed in finally so a failed write still
                // releases it. Reads from zipInput stop at the end of the current entry.
                FileOutputStream fos = new FileOutputStream(outFile);
                try {
                    byte[] buf = new byte[2048];
                    int count;

                    while ((count = zipInput.read(buf)) != -1) {
                        fos.write(buf, 0, count);
                    }
                } finally {
                    fos.close();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipInput != null) {
                try {
                    zipInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // True is reached only after every entry has been processed without an exception.
        return true;
    }


    // 将其中的一个文件加入压缩文件
    public static void zipFile(ZipOutputStream zos, File file, String rootPath) {
        if (!file.exists())
            return;

        FileInputStream fis = null;
        try {
            // 如果path是文件夹
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null)
                    return;
                else {
                    // A directory entry name ends in "/", which marks it as a directory in the
                    // archive, and its children take that name as their prefix. A folder logs
                    // holding sub/b.txt yields "logs/", "logs/sub/" and "logs/sub/b.txt". An empty
                    // folder still gets its entry; a folder whose listing fails gets none.
                    ZipEntry zipEntry = TextUtils.isEmpty(rootPath) ?
                            new ZipEntry(file.getName() + "/") :
                            new ZipEntry(rootPath + "/" + file.getName() + "/");

                    zos.putNextEntry(zipEntry);
                }

                for (final File f : files) {
                    if (TextUtils.isEmpty(rootPath)) {
                        zipFile(zos, f, file.getName());
                    } else {
                        zipFile(zos, f, rootPath + "/" + file.getName());
                    }
                }
            } else if (file.isFile()) {
                ZipEntry zipEntry = TextUtils.isEmpty(rootPath) ?
                        new ZipEntry(file.getName()) :
                        new ZipEntry(rootPath + "/" + file.getName());

                // putNextEntry also closes the previous entry, so no closeEntry call is needed
                // between files.
                zos.putNextEntry(zipEntry);
                fis = new FileInputStream(file);

                byte[] buffer = new byte[4096];
                int readLen;

                while ((readLen = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, readLen);
                }
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
