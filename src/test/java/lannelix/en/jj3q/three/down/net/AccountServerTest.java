/*
 * Tests of registration, login, password change and reset, feedback and WeChat binding, run
 * through the app's screens against the server set up in ServerTestBase. Each test uses its own
 * mobile number, so no two tests share an account. Screens are started and driven with the
 * inherited start, type and click helpers. Outcomes are read from the toasts shown, from
 * UserManager's login state, and from what server records.
 */
package lannelix.en.jj3q.three.down.net;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.activity.MyFragment;
import lannelix.en.jj3q.three.down.activity.my.FeekbackActivity;
import lannelix.en.jj3q.three.down.activity.user.BindPhoneActivity;
import lannelix.en.jj3q.three.down.activity.user.ChangePswActivity;
import lannelix.en.jj3q.three.down.activity.user.ForgetPasswordActivity;
import lannelix.en.jj3q.three.down.activity.user.RegisterActivity;
import lannelix.en.jj3q.three.down.business.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountServerTest extends ServerTestBase {

    @Test
    public void registerTakesOnlyTheCodeTheServerSent() throws Exception {
        RegisterActivity activity = start(RegisterActivity.class);
        type(activity, R.id.etMobile, "13800000001");
        click(activity, R.id.tv_send_sms);
        awaitToast("短信验证码已发送");
        type(activity, R.id.etPsw, "secret1");
        type(activity, R.id.etConfirmPsw, "secret1");
        ((CheckBox) activity.findViewById(R.id.lgrg_cbRead)).setChecked(true);
        // smsCode reads the code the server issued to this number, so the test never fixes it in
        // advance.
        String code = smsCode("13800000001", 0);
        // Picks a code sure to differ from the real one: 222222 if the real one is 111111,
        // otherwise 111111.
        type(activity, R.id.etId, code.equals("111111") ? "222222" : "111111");
        click(activity, R.id.btnSubmmit);
        awaitToast("注册失败: wrong verification code");

        type(activity, R.id.etId, code);
        click(activity, R.id.btnSubmmit);
        awaitToast("注册成功");
        // A successful registration finishes the screen.
        assertTrue(activity.isFinishing());

        // A fresh screen with the same number and a code the server accepted must still be
        // refused, since the number is taken.
        activity = start(RegisterActivity.class);
        type(activity, R.id.etMobile, "13800000001");
        type(activity, R.id.etPsw, "other1");
        type(activity, R.id.etConfirmPsw, "other1");
        type(activity, R.id.etId, code);
        ((CheckBox) activity.findViewById(R.id.lgrg_cbRead)).setChecked(true);
        click(activity, R.id.btnSubmmit);
        awaitToast("注册失败: mobile already registered");
    }

    @Test
    public void loginChecksThePasswordAndMyPageShowsTheUser() throws Exception {
        register("13800000003", "secret3");
        tryLogin("13800000003", "wrong");
        awaitToast("登录失败: wrong mobile or password");
        // A wrong password must leave the user logged out.
        assertFalse(UserManager.getInstance().isLogin());

        login("13800000003", "secret3");
        // MyFragment shows the logged-in user's mobile as the user name.
        MyFragment my = start(MyFragment.class);
        assertEquals("13800000003", ((TextView) my.findViewById(R.id.my_userName)).getText().toString());
    }

    @Test
    public void changePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        register("13800000004", "secret4");
        login("13800000004", "secret4");
        ChangePswActivity activity = start(ChangePswActivity.class);
        type(activity, R.id.etOldPsw, "wrong");
        type(activity, R.id.etNewPsw, "newer4");
        type(activity, R.id.etConfirmPsw, "newer4");
        click(activity, R.id.btnSubmmit);
        // A wrong old password is refused and the screen stays, so the fields can be retyped
        // below.
        awaitToast("修改失败: wrong old password");

        type(activity, R.id.etOldPsw, "secret4");
        click(activity, R.id.btnSubmmit);
        awaitToast("修改成功");
        // A successful change logs the user out, and afterwards only the new password is accepted.
        assertFalse(UserManager.getInstance().isLogin());
        tryLogin("13800000004", "secret4");
        awaitToast("登录失败: wrong mobile or password");
        login("13800000004", "newer4");
    }

    @Test
    public void forgottenPasswordIsResetWithTheServersCode() throws Exception {
        register("13800000005", "secret5");
        ForgetPasswordActivity activity = start(ForgetPasswordActivity.class);
        type(activity, R.id.etMobile, "13800000005");
        click(activity, R.id.tv_send_sms);
        awaitToast("短信验证码已发送");
        type(activity, R.id.etPsw, "newer5");
        type(activity, R.id.etConfirmPsw, "newer5");
        type(activity, R.id.etId, smsCode("13800000005", 1));
        click(activity, R.id.btnSubmmit);
        awaitToast("修改密码成功");
        // Logging in with the new password shows the reset took effect.
        login("13800000005", "newer5");
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
        register("13800000006", "secret6");
        login("13800000006", "secret6");
        FeekbackActivity activity = start(FeekbackActivity.class);
        click(activity, R.id.btnSubmmit);
        // An empty submission is answered with the empty-content toast.
        awaitToast("内容不能为空!");

        type(activity, R.id.content_tv, "More word drills please");
        click(activity, R.id.btnSubmmit);
        awaitToast("反馈成功");
        // Exactly one record is stored, so the refused empty one never reached the list.
        assertEquals(1, server.getFeedback().size());
        // The record is stored under the logged-in user's id.
        assertEquals(UserManager.getInstance().getUserInfo().getUserid(), server.getFeedback().get(0).userid);
        assertEquals("More word drills please", server.getFeedback().get(0).content);
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) activity.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void wechatOpenidBoundToAPhoneLogsInAfterwards() throws Exception {
        // The extras carry the WeChat openId, unionId and access token that the bind screen works
        // with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)
                .putExtra("openId", "open-7").putExtra("unionId", "union-7").putExtra("accesstoken", "token-7");
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        type(activity, R.id.etMobile, "13800000007");
        click(activity, R.id.tv_send_sms);
        awaitToast("短信验证码已发送");
        type(activity, R.id.etId, smsCode("13800000007", 3));
        click(activity, R.id.btnSubmmit);
        // Binding ends with the user logged in, so the wait ends once UserManager reports it.
        await("bind", new Callable<Boolean>() {
            public Boolean call() {
                return UserManager.getInstance().isLogin();
            }
        });
        assertEquals("13800000007", UserManager.getInstance().getUserInfo().getMobile());

        // Answer is the callback handed to RequestManager, and its await() yields the reply text
        // parsed below as JSON.
        Answer answer = new Answer();
        // A later WeChat login with a new token but the same openid and unionid must come back
        // with the bound mobile.
        RequestManager.wxLogin("token-8", "open-7", "union-7", answer);
        JSONObject reply = new JSONObject(answer.await());
        assertTrue(HttpHelper.isSucess(reply.getString("code")));
        assertEquals("13800000007", reply.getJSONObject("data").getString("mobile"));
    }
}
