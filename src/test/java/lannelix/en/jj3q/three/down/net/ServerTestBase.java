/*
 * Starts an AppServer in-process before each test, on the port named in the app's server_url
 * string, with its console output captured, then logs the app's user out; the server is stopped
 * after the test. Tests drive screens built by Robolectric: type and click fill and press views by
 * id, while await and idleAWhile alternate real-time sleeps with idling the main looper so that
 * answers posted back to the main thread get handled. smsCode reads a verification code back from
 * the captured console. register, tryLogin and login chain these helpers into the app's sign-up
 * and sign-in flows.
 */
package lannelix.en.jj3q.three.down.net;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.activity.user.LoginActivity;
import lannelix.en.jj3q.three.down.activity.user.RegisterActivity;
import lannelix.en.jj3q.three.down.business.UserManager;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in server in-process on the port of the app's server_url setting, and drives
 * the app's screens against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Each startServer(int) call replaces this field, and stopServer stops only the current
     * server, so a test that restarts must stop the old one first, as UpdateServerTest does.
     */
    protected AppServer server;
    /**
     * One buffer serves every server this test instance starts, so smsCode also sees codes logged
     * by an earlier server in the same test.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        // 17 is the version code the server gets by default; tests that need another one restart
        // it with their own.
        startServer(17);
        // UserManager is a singleton, so logging out keeps a login from an earlier test from
        // carrying into this one.
        UserManager.getInstance().logout();
    }

    protected void startServer(int versionCode) throws Exception {
        // Uri.getPort gives -1 when the URL has no explicit port, so server_url must name one.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        server = new AppServer(port, versionCode, new File("stubs/standin/server"), new PrintStream(console, true));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, at most about 10 s */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each sleep, so one that already holds returns without
        // idling. The fail comes when i reaches 501, after 501 sleeps of 20 ms, which is about 10
        // s.
        for (int i = 0; !condition.call(); i++) {
            if (i > 500) {
                fail("timed out waiting for " + what + ", last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The sleep gives other threads time to post their results, and the idle then runs
            // whatever reached the main looper, before the next check.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper for about a second, for answers that show nothing */
    protected static void idleAWhile() throws Exception {
        // 50 × 20 ms is about one second, a fixed wait for tests that assert that nothing
        // happened, where there is no condition to poll.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void awaitToast(final String text) throws Exception {
        await("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
        // Clearing after a match keeps a later awaitToast from passing on this same toast.
        ShadowToast.reset();
    }

    /** The code the server wrote to its console for the phone and SMS type */
    protected String smsCode(String mobile, int type) {
        // Group 1 is exactly six digits after a line such as "SMS to <mobile> (type <type>): ".
        // The loop keeps the last match, so after several sends the newest code wins, and null
        // means none was logged.
        Matcher m = Pattern.compile("SMS to " + mobile + " \\(type " + type + "\\): (\\d{6})").matcher(console.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // Clearing toasts here means awaitToast only sees toasts shown from this screen onward.
        ShadowToast.reset();
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // when type and click look them up.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected void register(String mobile, String psw) throws Exception {
        RegisterActivity activity = start(RegisterActivity.class);
        type(activity, R.id.etMobile, mobile);
        click(activity, R.id.tv_send_sms);
        awaitToast("短信验证码已发送");
        type(activity, R.id.etPsw, psw);
        type(activity, R.id.etConfirmPsw, psw);
        // The code is read only after the "sent" toast, so the server has already logged it; type
        // 0 is the type this flow's code is looked up under.
        type(activity, R.id.etId, smsCode(mobile, 0));
        ((CheckBox) activity.findViewById(R.id.lgrg_cbRead)).setChecked(true);
        click(activity, R.id.btnSubmmit);
        awaitToast("注册成功");
    }

    /** Waits for the app to start an activity of the type and returns its intent */
    protected static Intent awaitStarted(final Class<?> type) throws Exception {
        // An array lets the anonymous Callable store the match; started intents of other types are
        // taken off the queue and dropped.
        final Intent[] started = new Intent[1];
        await("start of " + type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Full class names are compared, so an intent for a subclass of type does not
                // count.
                if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** A listener that keeps the server's answer */
    protected static class Answer implements TalnoRioHttpResponseLintener {
        /**
         * volatile, so a write from any thread is seen by the polling loop in await.
         */
        volatile String response;

        public void onStart() {
        }

        public void onCompleted() {
        }

        public void onError(Throwable e) {
            // An error becomes its toString text, so await also ends on failure, and the caller
            // tells the two apart by the text.
            response = e.toString();
        }

        public void onResponse(String response) {
            this.response = response;
        }

        /**
         * Returns the first non-null answer; if none comes, await fails after about 10 s.
         */
        String await() throws Exception {
            ServerTestBase.await("server answer", new Callable<Boolean>() {
                public Boolean call() {
                    return response != null;
                }
            });
            return response;
        }
    }

    /** Fills and sends the login screen */
    protected static void tryLogin(String mobile, String psw) {
        LoginActivity activity = start(LoginActivity.class);
        type(activity, R.id.etMobile, mobile);
        type(activity, R.id.etPsw, psw);
        ((CheckBox) activity.findViewById(R.id.lgrg_cbRead)).setChecked(true);
        // Returns right after the click, so a test can check a refused login; login below waits
        // for the success.
        click(activity, R.id.btnSubmmit);
    }

    protected static void login(String mobile, String psw) throws Exception {
        tryLogin(mobile, psw);
        // Fails after about 10 s if isLogin never turns true, with the last toast in the message,
        // such as the app's refusal text.
        await("login", new Callable<Boolean>() {
            public Boolean call() {
                return UserManager.getInstance().isLogin();
            }
        });
    }
}
