/*
 * Base class for the Robolectric textbook tests. Before each test it drops BookManager's singleton
 * and makes AsyncTask work run on the calling thread. It also maps each MediaPlayer data source
 * back to the voice's asset path, appending that path to played, and gives every voice a length of
 * 100 ms. Tests open the book with openBook, move between screens with start and follow, advance
 * the main looper with idle, and compare played with voice(...) paths in order.
 */
package com.school.spot.reading;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.TextView;

import com.school.spot.reading.activity.SpotSplashActivity;
import com.school.spot.reading.activity.UnitActivity;
import com.school.spot.reading.business.BookManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import lannelix.en.jj3q.three.down.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the textbook tests: no book held, background loads run at once, and every
 * voice handed to a MediaPlayer is written down (as its asset path) in {@link #played}; each
 * voice lasts 100 ms.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SpotTestSupport {

    protected Application app;
    protected final List<String> played = new ArrayList<String>();
    private static final Map<Long, String> voices = new HashMap<Long, String>();

    @Before
    public void setUpBook() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton keeps a book loaded in an earlier test from carrying into this
        // one.
        ReflectionHelpers.setStaticField(BookManager.class, "mInstance", null);
        UnitActivity.isLock = true;
        // A direct executor runs each AsyncTask's background work at once on the calling thread,
        // so loads finish without waiting.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // each voice is stored at its own offset in the package, which names it
        if (voices.isEmpty()) {
            // The table is filled only on the first test in this JVM, because voices is static.
            for (String name : app.getAssets().list("book/voice")) {
                // openFd works only on assets stored uncompressed in the package; getStartOffset
                // is where the file begins inside it.
                AssetFileDescriptor afd = app.getAssets().openFd("book/voice/" + name);
                voices.put(afd.getStartOffset(), "book/voice/" + name);
            }
        }
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                // Called when a MediaPlayer gets its data source; the offset maps back to the
                // voice path, which is recorded in play order.
                played.add(voices.get(offset));
                return voices.get(offset);
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // MediaInfo(100, 0) means each source lasts 100 ms and prepares with no delay,
                // which sets the timings the tests step through.
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    /** Opens the textbook as the home screen does and returns the splash. */
    protected SpotSplashActivity openBook(boolean lock) {
        Intent intent = new Intent(app, SpotSplashActivity.class);
        intent.putExtra("path", Constants.PATH_FILE);
        intent.putExtra("lock", lock);
        SpotSplashActivity splash = start(SpotSplashActivity.class, intent);
        // idle(0) runs posted main-thread work without moving the clock.
        idle(0);
        return splash;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that {@code from} asked for last, which must be of the given type. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the last intent started by from and removes it from the queue; the type check
        // fails the test if the wrong screen was asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void idle(long millis) {
        // Moves the paused looper's clock forward, running everything that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String voice(String name) {
        // For example, voice("u1_p1_2_en") gives book/voice/u1_p1_2_en.mp3.
        return "book/voice/" + name + ".mp3";
    }
}
