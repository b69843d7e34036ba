/*
 * Fills the application's cache directory with known byte counts and checks that getAppCacheSize
 * and cleanCache report through their listeners. Both calls answer asynchronously, so each is
 * followed by await. await pumps the main looper until a listener's onCompleted sets the shared
 * done flag. The listeners write their results into size and cleanTime for the asserts.
 */
package com.talnorio.android.framework.component;

import android.os.Looper;

import com.talnorio.android.framework.util.TalnoRioImgUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application's cache size and cleaning, answered through the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class BiApplicationTest {

    /**
     * -1 means no answer yet; the size listener overwrites it.
     */
    private long size = -1;
    private long cleanTime = -1;
    /**
     * Set by either listener's onCompleted and cleared again by await, so one flag serves each
     * call in turn.
     */
    private boolean done;

    @Test
    public void cacheSizeAndCleanGoThroughTheListeners() throws IOException {
        BiApplication app = (BiApplication) RuntimeEnvironment.getApplication();
        // Starts from an empty cache, so files left by earlier runs do not add to the counted
        // size.
        app.cleanCache(cleanListener);
        await();
        File nested = new File(app.getCacheDir(), "img/a.png");
        nested.getParentFile().mkdirs();
        write(nested, 1000);
        // 1000 bytes in a subfolder plus 234 at the top give the expected 1234, which shows the
        // size counts files in subdirectories too.
        write(new File(app.getCacheDir(), "b.json"), 234);

        app.getAppCacheSize(sizeListener);
        await();
        assertEquals(1234, size);

        // Reset, so the check below proves that this clean reported a time.
        cleanTime = -1;
        app.cleanCache(cleanListener);
        await();
        assertTrue(cleanTime >= 0);
        // Cleaning removes the nested file as well, after which the size reads 0.
        assertFalse(nested.exists());
        app.getAppCacheSize(sizeListener);
        await();
        assertEquals(0, size);
    }

    private void await() {
        // Up to 500 rounds of 10 ms, about five seconds, before the assert gives up.
        for (int i = 0; i < 500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done);
        done = false;
    }

    private static void write(File file, int bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    /**
     * Stores the reported size and marks done on completion; onError throws an AssertionError.
     */
    private final TalnoRioImgUtil.GetCacheSizeListener sizeListener = new TalnoRioImgUtil.GetCacheSizeListener() {
        public void onStart() {
        }

        public void onGetCacheSize(long cacheSize) {
            size = cacheSize;
        }

        public void onCompleted() {
            done = true;
        }

        public void onError(Throwable e) {
            throw new AssertionError(e);
        }
    };

    private final TalnoRioImgUtil.CleanListener cleanListener = new TalnoRioImgUtil.CleanListener() {
        public void onStart() {
        }

        public void onCleaned(long useTime) {
            cleanTime = useTime;
        }

        public void onCompleted() {
            done = true;
        }

        public void onError(Throwable e) {
            throw new AssertionError(e);
        }
    };
}
