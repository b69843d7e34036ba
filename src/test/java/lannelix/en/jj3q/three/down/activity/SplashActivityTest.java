/*
 * Covers SplashActivity's first-start consent dialog. While it is unanswered, two seconds pass
 * with no screen started. Accepting stores key_firstStart as false, starts MainActivity and
 * finishes; a second splash then shows no dialog and still goes home. Refusing finishes without
 * starting anything and leaves the flag unwritten.
 */
package lannelix.en.jj3q.three.down.activity;

import android.app.AlertDialog;

import com.school.spot.reading.utils.SharedHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void consentIsAskedOnTheFirstStartOnlyThenHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Two seconds of looper time show that nothing starts on a timer while consent is pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The default true stands for a missing key, so reading false proves the flag was written.
        assertFalse(SharedHandler.getShared().getBooleanValue("key_firstStart", true));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time is enough for the second splash to move on without asking.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The shown-dialog list spans the whole test, so a count of one means the second splash
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingLeavesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Gives any delayed start the same two seconds, so its absence below is meaningful.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Still true, the default, so refusing never stored the flag.
        assertTrue(SharedHandler.getShared().getBooleanValue("key_firstStart", true));
    }
}
