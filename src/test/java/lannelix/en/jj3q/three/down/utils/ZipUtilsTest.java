/*
 * Round-trips files through ZipUtils. The first test zips a folder tree holding a Chinese-named
 * file, plus a loose file, then unzips it and expects both contents at their original relative
 * paths. The second writes an entry whose name is encoded in GBK using the JDK's ZipOutputStream
 * and expects unZip to restore that name.
 */
package lannelix.en.jj3q.three.down.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    /**
     * JUnit deletes this folder after each test, so both tests can use "out" without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipFilesAndUnZipGiveBackTheTree() throws Exception {
        File book = tmp.newFolder("book");
        new File(book, "voice").mkdir();
        // The file sits in a subfolder, so the zip has to keep nested paths, not just top-level
        // files.
        Files.write(new File(book, "voice/第一课.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        File data = tmp.newFile("data.xml");
        Files.write(data.toPath(), "<book/>".getBytes(StandardCharsets.UTF_8));
        String zip = new File(tmp.getRoot(), "all.zip").getPath();
        ZipUtils.zipFiles(zip, new File[]{book, data});

        File out = new File(tmp.getRoot(), "out");
        // "out" does not exist yet, so unZip must create the target folder itself.
        assertTrue(ZipUtils.unZip(zip, out.getPath()));
        // The expected path out/book/voice/... shows that the zipped folder's own name stays the
        // first path segment.
        assertEquals("hello", read(new File(out, "book/voice/第一课.txt")));
        assertEquals("<book/>", read(new File(out, "data.xml")));
    }

    @Test
    public void unZipReadsNamesWrittenInGbk() throws Exception {
        File zip = new File(tmp.getRoot(), "gbk.zip");
        // With a non-UTF-8 charset, ZipOutputStream encodes entry names in that charset and leaves
        // the UTF-8 flag unset, so a reader that assumes UTF-8 would garble the name.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"));
        zos.putNextEntry(new ZipEntry("单词.txt"));
        zos.write("word".getBytes(StandardCharsets.UTF_8));
        // close writes the central directory; the archive cannot be read until this is done.
        zos.close();

        File out = new File(tmp.getRoot(), "out");
        assertTrue(ZipUtils.unZip(zip.getPath(), out.getPath()));
        assertEquals("word", read(new File(out, "单词.txt")));
    }
}
