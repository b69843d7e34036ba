/*
 * Robolectric tests of the download queue, driven through Helper.doDownloadService against a local
 * FileServer. They cover a single download that is written out and handed to the installer, and a
 * queue of four where three run at once, pausing one lets the fourth start, and the paused one
 * later resumes with a Range request. They also cover a failed download giving up its place, and a
 * second app start turning unfinished rows into paused ones. Progress events from RxBus are
 * collected as text in progress, and state is read back from the DownloadTable row keyed by url.
 */
package lannelix.en.jj3q.three.down.business;

import android.app.Application;
import android.content.Intent;

import lannelix.en.jj3q.three.down.SchoolApp;
import lannelix.en.jj3q.three.down.db.DBDataUtils;
import lannelix.en.jj3q.three.down.db.bean.DownloadTable;
import lannelix.en.jj3q.three.down.utils.Constants.DownloadState;
import lannelix.en.jj3q.three.down.utils.Helper;
import lannelix.en.jj3q.three.down.utils.RxBus;
import lannelix.en.jj3q.three.down.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Created per test. It stays null in the restart test, hence the null check in tearDown.
     */
    private FileServer server;
    /**
     * Holds one entry per DownloadTable posted on RxBus, as url, a space, then progress/total. A
     * finished 204800-byte file gives the url followed by " 204800/204800".
     */
    private final List<String> progress = new ArrayList<>();

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // Unsubscribes by this test object, the same key listen() registered under, so events stop
        // being collected after the test.
        RxBus.getInstance().unSubscribe(this);
    }

    private void listen() {
        RxBus.getInstance().addSubscription(this, RxBus.getInstance().toObservable(DownloadTable.class)
                .subscribe(new Action1<DownloadTable>() {
                    public void call(DownloadTable table) {
                        progress.add(table.url + " " + table.progress + "/" + table.total);
                    }
                }));
    }

    /**
     * Reads the status column of the DownloadTable row whose url column matches.
     */
    private static String status(String url) {
        return DBDataUtils.getInfo(DownloadTable.class, "url", url).status;
    }

    /**
     * Polls status(url) through FileServer.await, idling the main looper between tries, until it
     * equals the wanted status or the wait fails at about ten seconds.
     */
    private static void awaitStatus(final String url, final String status) throws Exception {
        FileServer.await(url + " " + status, new Callable<Boolean>() {
            public Boolean call() {
                return status.equals(status(url));
            }
        });
    }

    /**
     * Where a finished download is expected: the whole url plus .apk under the download folder.
     * The tests look for a partial one beside it, with .temp added.
     */
    private static File saved(String url) {
        return new File(Utils.getApkDownloadPath() + File.separator + url + ".apk");
    }

    @Test
    public void downloadWritesTheFileWithProgressAndAsksToInstall() throws Exception {
        // Not held, so the server sends each body whole at once.
        server = new FileServer(200 * 1024, false);
        listen();
        Application app = RuntimeEnvironment.getApplication();
        String url = server.url("book.apk");
        Helper.doDownloadService(app, url, "book");
        awaitStatus(url, DownloadState.DOWNLOAD_SUCCESS);

        File file = saved(url);
        assertArrayEquals(server.data, Files.readAllBytes(file.toPath()));
        // The .temp part must not outlive a successful download.
        assertFalse(new File(file.getPath() + ".temp").exists());
        // The events must include one where progress equals total, here 204800/204800.
        assertTrue(progress.contains(url + " " + server.data.length + "/" + server.data.length));
        // The install request is taken off the application's shadow, since the download is not
        // started from an activity.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reads the file through the content URI the intent names, so the bytes compared are the
        // ones the installer would get.
        assertArrayEquals(server.data, FileServer.installed(install));
    }

    @Test
    public void queueRunsThreeAtOnceAndPauseStopsADownloadThatLaterResumes() throws Exception {
        // Held: every response stops after its first CHUNK until release(), so downloads stay in
        // progress while the queue is checked.
        server = new FileServer(200 * 1024, true);
        listen();
        Application app = RuntimeEnvironment.getApplication();
        final String[] urls = new String[4];
        for (int i = 0; i < 4; i++) {
            urls[i] = server.url(i + ".zip");
            Helper.doDownloadService(app, urls[i], "book " + i);
        }
        // Checked right after queuing. Three downloads run at once, so index 2 is already running
        // and index 3 waits.
        assertEquals(DownloadState.DOWNLOADING, status(urls[2]));
        assertEquals(DownloadState.WAIT, status(urls[3]));

        // Waits for an event for urls[0] whose progress is above zero, that is, a line for that
        // url not starting with " 0/", so some bytes are on disk before the pause.
        FileServer.await("first bytes", new Callable<Boolean>() {
            public Boolean call() {
                for (String p : progress) {
                    if (p.startsWith(urls[0] + " ") && !p.startsWith(urls[0] + " 0/")) return true;
                }
                return false;
            }
        });
        DownloadManager.getInstance().doPause(urls[0]);
        assertEquals(DownloadState.PAUSE, status(urls[0]));
        // the paused one's place goes to the waiting one
        assertEquals(DownloadState.DOWNLOADING, status(urls[3]));

        server.release();
        // Each of the three still in the queue must finish with the full served bytes.
        for (int i = 1; i < 4; i++) {
            awaitStatus(urls[i], DownloadState.DOWNLOAD_SUCCESS);
            assertArrayEquals(server.data, Files.readAllBytes(saved(urls[i]).toPath()));
        }
        assertEquals(DownloadState.PAUSE, status(urls[0]));
        assertFalse(saved(urls[0]).exists());
        // Size of the paused part: more than nothing, and at most the one CHUNK (16384 bytes) the
        // held server sent before the pause.
        long part = new File(saved(urls[0]).getPath() + ".temp").length();
        assertTrue(part > 0 && part <= FileServer.CHUNK);

        // Queuing the same url again resumes it. The server must then have seen a Range starting
        // at the part's length, such as bytes=16384- if the whole first chunk landed.
        Helper.doDownloadService(app, urls[0], "book 0");
        awaitStatus(urls[0], DownloadState.DOWNLOAD_SUCCESS);
        assertTrue(server.ranges.contains("bytes=" + part + "-"));
        assertArrayEquals(server.data, Files.readAllBytes(saved(urls[0]).toPath()));
    }

    @Test
    public void failedDownloadHandsItsPlaceToTheWaitingOne() throws Exception {
        // Held, so the server downloads stay running and cannot free a place by finishing.
        server = new FileServer(200 * 1024, true);
        Application app = RuntimeEnvironment.getApplication();
        // Loopback port 1 is expected to refuse the connection, so this download ends in
        // DOWNLOAD_FAIL.
        String failing = "http://127.0.0.1:1/gone.zip";
        Helper.doDownloadService(app, failing, "gone");
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            urls[i] = server.url(i + ".zip");
            Helper.doDownloadService(app, urls[i], "book " + i);
        }
        // Queued behind the failing one and two server downloads, which fill the three places, so
        // it waits.
        assertEquals(DownloadState.WAIT, status(urls[2]));

        awaitStatus(failing, DownloadState.DOWNLOAD_FAIL);
        // urls[0] and urls[1] stay held, so urls[2] can only start in the place the failed one
        // gives up.
        awaitStatus(urls[2], DownloadState.DOWNLOADING);
    }

    @Test
    public void secondStartTurnsUnfinishedRowsToPaused() throws Exception {
        String[] states = {DownloadState.WAIT, DownloadState.DOWNLOADING, DownloadState.PAUSE,
                DownloadState.DOWNLOAD_SUCCESS, DownloadState.DOWNLOAD_FAIL};
        for (String state : states) {
            DownloadTable table = new DownloadTable();
            // The url is built from the state so each row can be found again below.
            table.url = "u" + state;
            table.status = state;
            table.save();
        }
        ((SchoolApp) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals(DownloadState.PAUSE, status("u" + DownloadState.WAIT));
        assertEquals(DownloadState.PAUSE, status("u" + DownloadState.DOWNLOADING));
        assertEquals(DownloadState.PAUSE, status("u" + DownloadState.PAUSE));
        assertEquals(DownloadState.DOWNLOAD_SUCCESS, status("u" + DownloadState.DOWNLOAD_SUCCESS));
        assertEquals(DownloadState.DOWNLOAD_FAIL, status("u" + DownloadState.DOWNLOAD_FAIL));
    }
}
