/*
 * Robolectric tests of the login screen. The first builds the screen logged out and clicks submit
 * with the fields filled in one at a time. It checks that each local check refuses the input in
 * turn and that nobody ends up logged in. The second routes RxJava's IO scheduler to the calling
 * thread and clicks the WeChat button. It then shows the screen stays open until a UserInfo
 * arrives on RxBus, and that the register and forgot-password links start their own screens.
 * tearDown resets the RxJava hooks so the scheduler override never carries into later tests.
 */
package lannelix.en.jj3q.three.down.activity.user;

import android.widget.CheckBox;
import android.widget.EditText;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.bean.UserInfo;
import lannelix.en.jj3q.three.down.utils.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    @Test
    public void fieldChecksStopBeforeTheServer() {
        // Logs out first, so a user left logged in by an earlier test cannot break the isLogin
        // check at the end.
        UserManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = (EditText) login.findViewById(R.id.etMobile);
        login.findViewById(R.id.btnSubmmit).performClick();
        // With the agreement box unticked, the first click is refused before any field is looked
        // at. Ticking the box moves the refusal on to the empty mobile field.
        assertEquals("请阅读《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.lgrg_cbRead)).setChecked(true);
        login.findViewById(R.id.btnSubmmit).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Seven digits are not empty, so this passes the empty-mobile check. The format check only
        // reaches it once a password is set, and then refuses it.
        mobile.setText("1380000");
        login.findViewById(R.id.btnSubmmit).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etPsw)).setText("secret");
        login.findViewById(R.id.btnSubmmit).performClick();
        // The format failure shows as an error on the field itself, not as a toast.
        assertEquals("手机号格式错误", mobile.getError().toString());

        // Idles a second so any delayed or posted work has run before checking that nothing logged
        // in and the screen stays open.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wechatLoginWaitsForTheEntryScreensLogin() {
        // Makes work scheduled on Schedulers.io() run on the calling thread, so the click's Rx
        // chain runs synchronously inside performClick.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvWxlogin).performClick();
        // without WeChat the SDK sends nothing: no screen opens, the login stays
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // a login posted by the WeChat entry screen closes it
        RxBus.getInstance().post(new UserInfo());
        // Drains the main looper so any delivery posted there reaches the screen before
        // isFinishing is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(login.isFinishing());

        // Runs on the finishing activity. Its links still start screens, and click reads each one
        // from the shadow's started-activity queue.
        assertEquals(RegisterActivity.class.getName(), click(login, R.id.tvRegister));
        assertEquals(ForgetPasswordActivity.class.getName(), click(login, R.id.linkForgetPassword));
    }

    /**
     * Clicks a view and returns the class name of the activity it started. If the click started
     * nothing, getNextStartedActivity returns null and this throws NullPointerException.
     */
    private static String click(LoginActivity login, int id) {
        login.findViewById(id).performClick();
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }
}
