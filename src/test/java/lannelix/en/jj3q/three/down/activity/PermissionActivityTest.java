/*
 * Checks that PermissionActivity requests READ_PHONE_STATE alone when it lacks the permission and
 * stays open while waiting. A denied answer makes it finish with a toast. Once the permission is
 * granted, a new instance finishes at once without requesting anything.
 */
package lannelix.en.jj3q.three.down.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void asksForPhoneStateAndClosesOnTheAnswer() {
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // The request must contain exactly this one permission; any extra entry fails the array
        // comparison.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        assertFalse(ask.isFinishing());
        // Robolectric answers no request itself, so the result is fed back with the recorded
        // request code and permissions, matching whatever code the activity used.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ask.isFinishing());
        assertEquals("没有读取手机状态的权限", ShadowToast.getTextOfLatestToast());

        // Granting on the application shadow applies to activities built afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionActivity granted = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertTrue(granted.isFinishing());
        // A null request proves the granted path never asked.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
