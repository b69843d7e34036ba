/*
 * Runs TalnoRioHttpUtil against an in-process HTTP server on a free local port and checks what the
 * listeners receive. The server echoes a request's method, URI, content type and body as text. It
 * serves a fixed 10000-byte file with Range support at /file and answers /404 with that status
 * code. Answers come back asynchronously, so each call is followed by await, which pumps the main
 * looper until the Rec listener records completion or an error. Downloads also leave state in a
 * .tmp file and in preferences, which the resume test sets up by hand.
 */
package com.talnorio.android.framework.http;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talnorio.android.framework.component.BiApplication;
import com.talnorio.android.framework.interf.TalnoRioHttpDownloadListener;
import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.interf.TalnoRioHttpUploadListener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.talnorio.android.framework.util.TalnoRioPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HTTP util against a local server: get/post/json, download and resume, upload, error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class TalnoRioHttpUtilTest {

    private HttpServer server;
    private String baseUrl;
    /**
     * Range header of the last /file request, or null when none was sent; volatile because the
     * server's handler thread writes it and the test thread reads it.
     */
    private volatile String lastRange;
    /**
     * The bytes the server serves at /file.
     */
    private final byte[] data = new byte[10000];

    @Before
    public void setUp() throws IOException {
        // Filled with i*7 so each byte depends on its position, and bytes written at a wrong
        // offset would not compare equal; the cast wraps mod 256, so index 40 gives 280, stored as
        // 24.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        // Port 0 lets the system pick a free port, which is read back below to build baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The request body is read in full before answering, whatever the path.
                String body = new String(readAll(ex.getRequestBody()), "UTF-8");
                String path = ex.getRequestURI().getPath();
                int code = 200;
                byte[] out;
                if (path.equals("/file")) {
                    lastRange = ex.getRequestHeaders().getFirst("Range");
                    // Every non-digit is stripped from the header, so bytes=4096- becomes 4096,
                    // the offset the reply starts at.
                    int from = lastRange == null ? 0 : Integer.parseInt(lastRange.replaceAll("\\D", ""));
                    // A partial reply gets 206 and a whole one 200, and the length sent is what
                    // remains: 10000 - 4096 = 5904 bytes for the resume case.
                    code = from > 0 ? 206 : 200;
                    out = Arrays.copyOfRange(data, from, data.length);
                } else {
                    if (path.equals("/404")) code = 404;
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    // The echo reads like GET /echo?page=2 null followed by the body; type prints
                    // as null when the client sent no Content-Type.
                    out = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + type + " " + body).getBytes("UTF-8");
                }
                ex.sendResponseHeaders(code, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        // Ends in a slash, so the relative paths handed to the util, such as echo or file, join
        // onto it.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void getPostAndJsonHandTheBodyToTheListener() {
        Map<String, String> query = Collections.singletonMap("page", "2");
        Rec rec = new Rec();
        TalnoRioHttpUtil.getInstance(baseUrl).get("echo", query, rec);
        await(rec);
        assertEquals("GET /echo?page=2 null ", rec.response);

        rec = new Rec();
        TalnoRioHttpUtil.getInstance(baseUrl).post("echo", query, rec);
        await(rec);
        // For POST too, the query map goes into the URL, and no body or Content-Type is sent; the
        // echo shows null and an empty tail.
        assertEquals("POST /echo?page=2 null ", rec.response);

        rec = new Rec();
        TalnoRioHttpUtil.getInstance(baseUrl).json("echo", "{\"a\":1}", rec);
        await(rec);
        // json posts the string as the body with the JSON media type and UTF-8 charset.
        assertEquals("POST /echo application/json; charset=utf-8 {\"a\":1}", rec.response);
        assertNull(rec.error);
    }

    @Test
    public void downloadWritesTheFileAndResumesFromTheSavedCount() throws Exception {
        File file = new File(BiApplication.getInstance().getCacheDir(), "dl/book.zip");
        Rec rec = new Rec();
        TalnoRioHttpUtil.getInstance(baseUrl).download("file", file, rec);
        awaitFile(rec, file);
        // A fresh download sends no Range header and reports 100 percent as its last progress.
        assertNull(lastRange);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(100.0, rec.progress.get(rec.progress.size() - 1), 0);

        // a broken download: 4096 of 10000 bytes written into the pre-sized temp file
        file.delete();
        // The temp file sits next to the target with .tmp appended; it is sized to the full 10000
        // bytes but holds only the first 4096.
        RandomAccessFile tmp = new RandomAccessFile(file.getAbsolutePath() + ".tmp", "rw");
        tmp.setLength(data.length);
        tmp.write(data, 0, 4096);
        tmp.close();
        // The saved write and total counts are keyed by the target's absolute path; 4096 of 10000
        // gives a start percent of 4096 / 10000 * 100 = 40.96.
        TalnoRioPreferenceUtil.put(BiApplication.getInstance(), "download_write_cache", file.getAbsolutePath(), 4096L);
        TalnoRioPreferenceUtil.put(BiApplication.getInstance(), "download_total_cache", file.getAbsolutePath(), 10000L);
        assertEquals(40.96, TalnoRioHttpUtil.getDownloadStartPercent(file), 0);

        rec = new Rec();
        TalnoRioHttpUtil util = TalnoRioHttpUtil.getInstance(baseUrl);
        // Called with false, the download picks up the saved counts and resumes instead of
        // starting over.
        util.download("file", file, false, rec);
        awaitFile(rec, file);
        // The request asks for bytes=4096-, and the remaining 5904 bytes from the server complete
        // the file after the ones already in the temp file.
        assertEquals("bytes=4096-", lastRange);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // Progress starts above the saved 40.96 and ends at 100, after which the saved counts no
        // longer give a start percent.
        assertTrue(rec.progress.get(0) > 40.96);
        assertEquals(100.0, rec.progress.get(rec.progress.size() - 1), 0);
        assertEquals(0, TalnoRioHttpUtil.getDownloadStartPercent(file), 0);
        // the temp file is closed once written
        assertEquals(0, openHandles("dl/book.zip"));

        // the next download through the same instance asks for the whole file
        rec = new Rec();
        // The resume leaves no offset on the instance: a plain download through it sends no Range
        // and rewrites the whole file.
        util.download("file", file, rec);
        awaitFile(rec, file);
        assertNull(lastRange);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadIntoAFolderThatIsAFileReportsTheError() throws Exception {
        File plain = new File(BiApplication.getInstance().getCacheDir(), "plain");
        // plain is a file, so nothing can be created beneath it; the download ends in onError,
        // which also marks the Rec done.
        plain.createNewFile();
        Rec rec = new Rec();
        TalnoRioHttpUtil.getInstance(baseUrl).download("file", new File(plain, "book.zip"), rec);
        await(rec);
        assertNotNull(rec.error);
    }

    @Test
    public void eachInstanceKeepsItsUrlAndAllShareOneCache() throws Exception {
        // Binding to port 0 and closing again yields a port with nothing listening, for a URL that
        // cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        TalnoRioHttpUtil first = TalnoRioHttpUtil.getInstance(baseUrl);
        // Getting an instance for another URL leaves the one already held in first unchanged.
        TalnoRioHttpUtil.getInstance("http://127.0.0.1:" + closed.getLocalPort() + "/");
        Rec rec = new Rec();
        first.get("echo", null, rec);
        await(rec);
        // first still reaches the local server, and a null query adds nothing to the URL.
        assertEquals("GET /echo null ", rec.response);

        for (int i = 0; i < 3; i++) {
            rec = new Rec();
            TalnoRioHttpUtil.getInstance(baseUrl).get("echo", null, rec);
            await(rec);
        }
        // Several getInstance calls for the same URL keep at most one open handle on the HTTP
        // cache journal, so the instances share one cache rather than each opening it.
        assertTrue("one open cache", openHandles("http_cache/journal") <= 1);
    }

    @Test
    public void aBodyThatFailsToReadReachesOnError() {
        Rec rec = new Rec();
        // The response subscriber reports the read failure at once, without pumping the looper,
        // and never calls onResponse.
        new TalnoRioHttpResopnseSubscriber(rec).onNext(brokenBody());
        assertNotNull(rec.error);
        assertNull(rec.response);

        rec = new Rec();
        // The upload subscriber's error is only checked after await.
        new TalnoRioHttpUploadSubscriber(rec).onNext(brokenBody());
        await(rec);
        assertNotNull(rec.error);
        assertNull(rec.response);
    }

    @Test
    public void uploadReachesTheServer() throws Exception {
        File file = new File(BiApplication.getInstance().getCacheDir(), "note.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello upload".getBytes("UTF-8"));
        out.close();
        Rec rec = new Rec();
        TalnoRioHttpUtil.getInstance(baseUrl).upload("up", file, rec);
        await(rec);
        // The upload is a multipart POST carrying the file's name and contents.
        assertTrue(rec.response, rec.response.startsWith("POST /up multipart/form-data"));
        assertTrue(rec.response, rec.response.contains("filename=\"note.txt\""));
        assertTrue(rec.response, rec.response.contains("hello upload"));
        // For this small file, upload progress arrives once, at 100 percent.
        assertEquals(Arrays.asList(100.0), rec.progress);
    }

    @Test
    public void errorsAreMappedToTheirCodes() throws Exception {
        Rec rec = new Rec();
        TalnoRioHttpUtil.getInstance(baseUrl).get("404", null, rec);
        await(rec);
        // A 404 status maps to HTTP_ERROR.
        assertEquals(TalnoRioHttpExceptionHandle.ERROR.HTTP_ERROR, ((TalnoRioHttpExceptionHandle.ResponeThrowable) rec.error).getAidpCode());

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        rec = new Rec();
        // A port with nothing listening maps to NETWORD_ERROR.
        TalnoRioHttpUtil.getInstance("http://127.0.0.1:" + closed.getLocalPort() + "/").get("echo", null, rec);
        await(rec);
        assertEquals(TalnoRioHttpExceptionHandle.ERROR.NETWORD_ERROR, ((TalnoRioHttpExceptionHandle.ResponeThrowable) rec.error).getAidpCode());

        // a listener that parses the answer as JSON gets the parse error back
        rec = new Rec() {
            @Override
            public void onResponse(String response) {
                // The echo text is not JSON, so toObject throws inside onResponse, and the util
                // reports that through onError as PARSE_ERROR.
                TalnoRioGsonUtil.toObject(response, Map.class);
            }
        };
        TalnoRioHttpUtil.getInstance(baseUrl).get("echo", null, rec);
        await(rec);
        assertEquals(TalnoRioHttpExceptionHandle.ERROR.PARSE_ERROR, ((TalnoRioHttpExceptionHandle.ResponeThrowable) rec.error).getAidpCode());

        // handleException maps a SocketTimeoutException straight to TIMEOUT_ERROR, with no request
        // needed.
        assertEquals(TalnoRioHttpExceptionHandle.ERROR.TIMEOUT_ERROR, TalnoRioHttpExceptionHandle.handleException(new SocketTimeoutException()).getAidpCode());
    }

    private static void await(Rec rec) {
        // Up to 1000 rounds of 10 ms, about ten seconds; the message marks the case where no
        // callback came.
        for (int i = 0; i < 1000 && !rec.done; i++) idle();
        assertTrue("no answer", rec.done);
    }

    private static void awaitFile(Rec rec, File file) {
        await(rec);
        // A finished download leaves no .tmp file next to the target.
        assertFalse(new File(file.getAbsolutePath() + ".tmp").exists());
    }

    /** A body whose connection drops on the first read */
    private static ResponseBody brokenBody() {
        // A null media type and a declared length of 100; only read matters, and close does
        // nothing.
        return ResponseBody.create(null, 100, Okio.buffer(new Source() {
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }

            public Timeout timeout() {
                return Timeout.NONE;
            }

            public void close() {
            }
        }));
    }

    /** How many of this process's open files have a path that contains the given part */
    private static int openHandles(String part) {
        int count = 0;
        // Each entry of /proc/self/fd is a link to what that descriptor has open, so this count
        // works only on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor that closes between listing and reading throws and is not counted.
                count += Files.readSymbolicLink(fd.toPath()).toString().contains(part) ? 1 : 0;
            } catch (IOException e) {
                // closed while counting
            }
        }
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Sleeping between looper passes gives OkHttp's threads and the server's handler time
            // to run.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
        return out.toByteArray();
    }

    /**
     * One recorder for all three listener kinds: onCompleted and onError both set done, onError
     * also keeps the error, and every progress percent is kept in order.
     */
    static class Rec implements TalnoRioHttpResponseLintener, TalnoRioHttpDownloadListener, TalnoRioHttpUploadListener {
        String response;
        Throwable error;
        boolean done;
        List<Double> progress = new ArrayList<>();

        public void onStart() {
        }

        public void onProgress(long writeSize, long totalSize, double percent) {
            progress.add(percent);
        }

        public void onCompleted() {
            done = true;
        }

        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        public void onResponse(String response) {
            this.response = response;
        }
    }
}
