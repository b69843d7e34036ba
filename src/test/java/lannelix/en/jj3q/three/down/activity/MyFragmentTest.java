/*
 * Exercises MyFragment, built as an activity, in both login states of the UserManager singleton.
 * Signed out, the account rows are hidden; the change and feedback rows start nothing; the other
 * rows open login, about, a share chooser and three asset pages. Signed in, the mobile number is
 * shown as the user name, and the logout button returns the screen to the signed-out texts. setUp
 * swaps RxJava's io scheduler for the immediate one and tearDown resets the hooks. assertPageLoads
 * is package-visible so MainActivityTest can reuse it.
 */
package lannelix.en.jj3q.three.down.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.school.spot.reading.MyWebview;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.activity.my.AboutActivity;
import lannelix.en.jj3q.three.down.activity.my.FeekbackActivity;
import lannelix.en.jj3q.three.down.activity.user.ChangePswActivity;
import lannelix.en.jj3q.three.down.activity.user.LoginActivity;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.bean.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Before
    public void setUp() {
        // subscribe at once, so a post right after the screen opens reaches it
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                // The immediate scheduler runs subscribed work on the calling thread at once, so
                // no background thread has to be awaited.
                return Schedulers.immediate();
            }
        });
        // Every test starts signed out; the signed-in test logs in itself.
        UserManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        // Removes the io hook again, so code run later in the same JVM gets the normal schedulers
        // back.
        RxJavaHooks.reset();
    }

    /** The page the intent opens is loaded by the web view and is in the assets */
    static void assertPageLoads(Intent intent, String page, String title) throws Exception {
        MyWebview web = Robolectric.buildActivity(MyWebview.class, intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webView);
        assertEquals("file:///android_asset/" + page, shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page)) {
            // Decoded as UTF-8 so the Chinese titles compare as text.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
        }
    }

    private static Intent click(MyFragment my, int id) {
        // performClick runs the listener even on a GONE view, so hidden rows can still be driven
        // here.
        my.findViewById(id).performClick();
        // Returns null when the click started nothing, and consumes the intent so the next click
        // reads only its own.
        return shadowOf(my).getNextStartedActivity();
    }

    @Test
    public void signedOutShowsSoAndLinksOpenTheirPages() throws Exception {
        MyFragment my = Robolectric.buildActivity(MyFragment.class).setup().get();
        assertEquals("未登录", ((TextView) my.findViewById(R.id.my_userName)).getText().toString());
        // All four rows are hidden while no user is signed in.
        for (int id : new int[]{R.id.btnlongin, R.id.my_change_layout, R.id.my_feedback_layout, R.id.my_cancelAccount_layout}) {
            assertEquals(View.GONE, my.findViewById(id).getVisibility());
        }
        // These two rows start nothing while signed out, even though their listeners run.
        assertNull(click(my, R.id.my_change_layout));
        assertNull(click(my, R.id.my_feedback_layout));
        assertEquals(LoginActivity.class.getName(), click(my, R.id.my_user_layout).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(my, R.id.my_about_layout).getComponent().getClassName());
        Intent share = click(my, R.id.my_share);
        // Sharing goes through a chooser; the wrapped intent sits in EXTRA_INTENT with type
        // text/plain.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("text/plain", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertPageLoads(click(my, R.id.my_privacy_layout), "aa.html", "隐私政策");
        assertPageLoads(click(my, R.id.my_protocol_layout), "bb.html", "用户协议");
        // The hidden cancel-account row still opens cc.html when clicked.
        assertPageLoads(click(my, R.id.my_cancelAccount_layout), "cc.html", "注销账号");
        // Clicking the title view finishes the screen.
        my.findViewById(R.id.ait_back).performClick();
        assertTrue(my.isFinishing());
    }

    @Test
    public void signedInShowsTheUserUntilLogout() {
        // Gson reads this single-quoted, unquoted-name JSON leniently. The nickname is empty, so
        // the name field is expected to show the mobile number.
        UserManager.getInstance().login(new Gson().fromJson("{userid:'7',nickname:'',mobile:'13800000000'}", UserInfo.DataBean.class));
        MyFragment my = Robolectric.buildActivity(MyFragment.class).setup().get();
        TextView name = (TextView) my.findViewById(R.id.my_userName);
        assertEquals("13800000000", name.getText().toString());
        assertEquals(View.VISIBLE, my.findViewById(R.id.btnlongin).getVisibility());
        assertEquals(ChangePswActivity.class.getName(), click(my, R.id.my_change_layout).getComponent().getClassName());
        assertEquals(FeekbackActivity.class.getName(), click(my, R.id.my_feedback_layout).getComponent().getClassName());

        my.findViewById(R.id.btnlongin).performClick();
        // Runs whatever the logout posts to the main looper before the texts are checked.
        shadowOf(getMainLooper()).idle();
        // The same TextView instance is reused, so the screen updates it in place rather than
        // rebuilding the view.
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.GONE, my.findViewById(R.id.btnlongin).getVisibility());
    }
}
