/*
 * Drives WXEntryActivity and WXPayEntryActivity by calling onResp directly with hand-built WeChat
 * SDK responses. A login response that is cancelled, or whose token exchange fails, must close the
 * screen, start nothing and leave the user logged out. A pay response that is cancelled or failed
 * must toast, close the screen and broadcast an intent whose action is WXPayEntryActivity's class
 * name, with state 1. An open PayActivity reacts to that broadcast by starting PayResultActivity
 * and finishing.
 */
package lannelix.en.jj3q.three.down.wxapi;

import android.content.Intent;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import lannelix.en.jj3q.three.down.activity.pay.PayActivity;
import lannelix.en.jj3q.three.down.activity.pay.PayResultActivity;
import lannelix.en.jj3q.three.down.business.FileServer;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.bean.PayStatusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void cancelledWechatLoginClosesWithoutLogin() {
        // UserManager is a shared singleton, so logging out first makes the final isLogin check
        // about this test alone.
        UserManager.getInstance().logout();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Checked before onResp, so the later isFinishing shows that the response closed the
        // screen, not setup.
        assertFalse(entry.isFinishing());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // null means no screen was started at all by the cancelled login.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void failedTokenExchangeClosesWithoutLogin() throws Exception {
        UserManager.getInstance().logout();
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code";
        // the token request goes to a proxy that is not there, and its answer is the error text
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        // The finally clears the JVM-wide proxy settings even when the wait times out, because
        // otherwise they would redirect every later HTTPS request in the run.
        try {
            entry.onResp(resp);
            // The close is awaited rather than asserted at once, because the failed request ends
            // after onResp returns.
            FileServer.await("close", new Callable<Boolean>() {
                public Boolean call() {
                    return entry.isFinishing();
                }
            });
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void failedWechatPayIsBroadcastAndThePayScreenAsksForTheResult() {
        // Gson's fromJson reads leniently, so unquoted names and single quotes parse; only price
        // and status are filled.
        PayStatusInfo.DataBean info = new Gson().fromJson("{price:'9.9',status:'00'}", PayStatusInfo.DataBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("info", info);
        // The pay screen is started first, so it is alive when the failure broadcast arrives.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the one checked, because other code may broadcast too.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(WXPayEntryActivity.class.getName(), broadcast.getAction());
        // The -1 default makes a missing extra fail the check instead of reading as a value.
        assertEquals(1, broadcast.getIntExtra("state", -1));

        // The broadcast reaches PayActivity only when the main looper is idled, so its reaction is
        // checked after this line.
        shadowOf(getMainLooper()).idle();
        assertEquals(PayResultActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wechatPayErrorIsBroadcastAsAFailure() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // ERR_COMM, a general error rather than a cancel, must be reported with the same state 1.
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("state", -1));
    }
}
