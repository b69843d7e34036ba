/*
 * Wraps the JDK's com.sun HttpServer on a free loopback port with a cached thread pool, so a body
 * held at the gate never blocks other requests. Tests build one per case, hand out addresses from
 * url(), and read back data, ranges and status. They end it with release() or stop(). The static
 * await and installed helpers are also used by tests that start no server.
 */
package lannelix.en.jj3q.three.down.business;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local HTTP server for the download tests: serves the same bytes at every path, answers a
 * Range request with the rest (206), and while held sends each body's first chunk only.
 */
public class FileServer {

    /**
     * 16384 bytes: the first part of each body, sent before the gate, and also the read buffer
     * size in installed().
     */
    static final int CHUNK = 16 * 1024;

    /**
     * Filled from a Random seeded with the size, so servers of the same size serve identical
     * bytes.
     */
    public final byte[] data;
    /** the Range header of each request ("null" without one) */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** the status of a whole-file answer */
    public volatile int status = 200;
    /**
     * Count 1 when held, 0 otherwise. await() on a zero count returns at once, so unheld bodies go
     * out whole.
     */
    private final CountDownLatch gate;
    private final HttpServer server;

    public FileServer(int size, boolean held) throws IOException {
        data = new byte[size];
        new Random(size).nextBytes(data);
        gate = new CountDownLatch(held ? 1 : 0);
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                // Keeps only the digits, so "bytes=16384-" gives 16384, the first byte to send.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
                // A nonzero start answers 206 with the remaining length. Otherwise it answers with
                // the settable status and the full length, so "bytes=0-" takes the whole-file
                // branch.
                exchange.sendResponseHeaders(from > 0 ? 206 : status, data.length - from);
                OutputStream out = exchange.getResponseBody();
                // At most one CHUNK, less for a short remainder. For example, resuming 4096 bytes
                // before the end sends all 4096 here.
                int first = Math.min(CHUNK, data.length - from);
                out.write(data, from, first);
                // Flushed so the client has the first chunk while the handler waits at the gate.
                out.flush();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the handler without sending the rest of the body.
                    return;
                }
                out.write(data, from + first, data.length - from - first);
                out.close();
            }
        });
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void release() {
        gate.countDown();
    }

    /**
     * Releases first, so handlers waiting at the gate can finish, then stops with no delay.
     */
    public void stop() {
        release();
        server.stop(0);
    }

    /** Idles the main looper until the condition holds, at most about 10 s */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so one already true returns without idling.
        // At most 501 sleeps of 20 ms plus looper idling give the roughly 10 s bound.
        for (int i = 0; !condition.call(); i++) {
            if (i > 500) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // Runs work the app posted to the main looper, so conditions that depend on it can
            // change while this thread waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The bytes an install intent hands to the installer, read as the installer reads them */
    public static byte[] installed(Intent install) throws IOException {
        // Opens the intent's data URI through the application's ContentResolver, as an installer
        // would.
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[CHUNK];
        // Copies until read returns zero or -1.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
