/*
 * Checks the permission flow of TalnoRioActivity and TalnoRioFragment through two small
 * subclasses. Each subclass names the permissions it needs in needPermissions and returns a
 * listener from setOnRequestPermissionsListener. On setup the base class asks for any permission
 * not yet granted. The result passed to onRequestPermissionsResult then reaches onRequestSuccess
 * or onRequestFaild. Robolectric's shadow records the request, so the test can read its code and
 * permissions and answer it.
 */
package com.talnorio.android.framework.component;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talnorio.android.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity's permission check asks for what is missing and tells the listener the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class TalnoRioActivityTest {

    @Test
    public void missingPermissionIsAskedAndTheAnswerReachesTheListener() {
        // setup runs the lifecycle through resume; RECORD_AUDIO is not granted yet, so a request
        // is on record by then.
        PermActivity activity = Robolectric.buildActivity(PermActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        assertArrayEquals(perms, request.requestedPermissions);

        // Answers come back under the recorded request code: a grant maps to success and a denial
        // to failed, and the same activity handles a second answer too.
        activity.onRequestPermissionsResult(request.requestCode, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("success", activity.answers.toString());
        activity.onRequestPermissionsResult(request.requestCode, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("success,failed", activity.answers.toString());

        // already granted: nothing is asked
        shadowOf(activity.getApplication()).grantPermissions(perms);
        // A new activity is built after the grant, since the check runs when an activity is set
        // up.
        activity = Robolectric.buildActivity(PermActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void fragmentAsksWithItsLayoutIdAndTheAnswerReachesTheListener() {
        // A plain host activity, so only the fragment has permissions to ask for.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermFragment fragment = new PermFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commit();
        // executePendingTransactions runs the commit now, so the fragment's request is on record
        // before it is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The fragment's request shows up on its host activity's shadow.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] perms = {Manifest.permission.CAMERA};
        assertArrayEquals(perms, request.requestedPermissions);

        // The answer is given to the host activity, and it still reaches the fragment's listener.
        activity.onRequestPermissionsResult(request.requestCode, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("failed", fragment.answer);
    }

    /**
     * The fragment is its own listener; answer stays null until a result arrives, then holds
     * granted or failed.
     */
    public static class PermFragment extends TalnoRioFragment implements TalnoRioFragment.onRequestPermissionsListener {
        String answer;

        @Override
        protected List<String> needPermissions() {
            return Collections.singletonList(Manifest.permission.CAMERA);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.activity_login;
        }

        @Override
        protected String requestPermissionsInfo() {
            return "camera";
        }

        @Override
        protected void init() {
        }

        @Override
        protected onRequestPermissionsListener setOnRequestPermissionsListener() {
            return this;
        }

        public void onRequestSuccess() {
            answer = "granted";
        }

        public void onRequestFaild() {
            answer = "failed";
        }

        @Override
        public void onClick(View v) {
        }
    }

    public static class PermActivity extends TalnoRioActivity {
        /**
         * Each answer is appended, with a comma before every one after the first, so the order of
         * several answers can be checked as one string.
         */
        StringBuilder answers = new StringBuilder();

        @Override
        protected String requestPermissionsInfo() {
            return "record";
        }

        @Override
        protected onRequestPermissionsListener setOnRequestPermissionsListener() {
            return new onRequestPermissionsListener() {
                public void onRequestSuccess() {
                    answers.append(answers.length() > 0 ? "," : "").append("success");
                }

                public void onRequestFaild() {
                    answers.append(answers.length() > 0 ? "," : "").append("failed");
                }
            };
        }

        @Override
        protected List<String> needPermissions() {
            return Collections.singletonList(Manifest.permission.RECORD_AUDIO);
        }

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void init() {
        }

        @Override
        public void onClick(View v) {
        }
    }
}
