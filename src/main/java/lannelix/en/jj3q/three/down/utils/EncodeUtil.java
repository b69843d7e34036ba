/*
 * Guesses the charset of entry names in a zip file by reading every entry header with a UTF-8
 * decoder. If a name fails to decode, the scan ends with "GBK". Otherwise any non-ASCII name gives
 * "UTF-8", and the flag decides only when no name had such characters.
 */
package lannelix.en.jj3q.three.down.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩包内文件名的编码
 */
public class EncodeUtil {

    /**
     * "UTF-8" when the non-ASCII entry names read as UTF-8, "GBK" when one does not;
     * with only ASCII names (or an unreadable file) utf8WhenUnknown chooses
     */
    public static String getEncode(String path, boolean utf8WhenUnknown) {
        boolean nonAscii = false;
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(path), Charset.forName("UTF-8"));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // |= keeps the flag true once any name holds a non-ASCII character; matches tests
                // the whole name, so one such character is enough.
                nonAscii |= !entry.getName().matches("\\p{ASCII}*");
            }
        } catch (IllegalArgumentException e) {
            // a name that is not UTF-8
            return "GBK";
        } catch (IOException e) {
            // A missing or unreadable file falls through with nonAscii false, so utf8WhenUnknown
            // picks the answer.
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: names "a.txt" and "b/c.mp3" with utf8WhenUnknown false give "GBK". If one name
        // had decoded as Chinese UTF-8 text, the result would be "UTF-8" whatever the flag.
        return nonAscii || utf8WhenUnknown ? "UTF-8" : "GBK";
    }
}
