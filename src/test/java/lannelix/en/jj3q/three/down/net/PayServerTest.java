/*
 * Payment tests against the server from ServerTestBase. The reading page's lock button sends a
 * logged-out user to login and a logged-in one to the pay screen with the server's price.
 * Submitting on the pay screen creates one order per channel, with no payment completing. The
 * result screen shows the server's answer before and after the user is marked paid. result()
 * starts that screen, moves three seconds of main-looper time forward, and waits for the progress
 * layout to hide.
 */
package lannelix.en.jj3q.three.down.net;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.activity.MainActivity;
import lannelix.en.jj3q.three.down.activity.pay.PayActivity;
import lannelix.en.jj3q.three.down.activity.pay.PayResultActivity;
import lannelix.en.jj3q.three.down.activity.user.LoginActivity;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.bean.PayStatusInfo;

import com.talnorio.android.framework.util.TalnoRioGsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PayServerTest extends ServerTestBase {

    @Test
    public void lockButtonLeadsToLoginThenToThePayScreenWithTheServersPrice() throws Exception {
        // This app's MainActivity is started before the reading page's MainActivity, and no
        // reference to it is kept.
        start(MainActivity.class);
        com.school.spot.reading.activity.MainActivity page = start(com.school.spot.reading.activity.MainActivity.class);
        click(page, R.id.main_lock);
        // Logged out, the lock leads to the login screen.
        awaitStarted(LoginActivity.class);

        register("13800000011", "secret11");
        login("13800000011", "secret11");
        click(page, R.id.main_lock);
        // Logged in, the same button now starts the pay screen, whose intent is used to build it.
        Intent pay = awaitStarted(PayActivity.class);
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // Shows the server's price after the currency sign.
        assertEquals("￥9.9", ((TextView) activity.findViewById(R.id.tvPayForMoney)).getText().toString());
    }

    @Test
    public void anOrderIsMadeForEachChannelAndNoPaymentCompletes() throws Exception {
        register("13800000012", "secret12");
        login("13800000012", "secret12");
        String userid = UserManager.getInstance().getUserInfo().getUserid();
        Answer answer = new Answer();
        // Asks the server for this user's pay status, and its data becomes the info extra for the
        // pay screen.
        RequestManager.getPayStatus(userid, "YOUR_PAY_APP_ID", answer);
        PayStatusInfo info = TalnoRioGsonUtil.toObject(answer.await(), PayStatusInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("info", info.getData());
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();

        click(activity, R.id.btnSubmmit);
        // The first submit uses the preselected channel and must end in the failure toast.
        awaitToast("支付失败");
        click(activity, R.id.rb_WX);
        click(activity, R.id.btnSubmmit);
        // Waits until the second order, made through WeChat, is recorded.
        await("WeChat order", new Callable<Boolean>() {
            public Boolean call() {
                return server.getOrders().size() == 2;
            }
        });
        // Waits a while more, so any late extra order or started screen would show in the checks
        // below.
        idleAWhile();

        List<AppServer.Order> orders = server.getOrders();
        assertEquals(2, orders.size());
        // Orders are kept in submit order: 01 for the first channel, then 02 for WeChat.
        assertEquals("01", orders.get(0).paytype);
        assertEquals("02", orders.get(1).paytype);
        assertEquals(userid, orders.get(1).userid);
        assertEquals("9.9", orders.get(1).amount);
        // Neither attempt started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void resultScreenShowsTheServersAnswer() throws Exception {
        register("13800000013", "secret13");
        login("13800000013", "secret13");
        // Before payment, the screen shows the server's not-paid reply with code -1.
        assertEquals("订单信息获取失败(-1)not paid", result());

        // Marks this user paid on the server, so the next result screen reads success.
        server.setPaid(UserManager.getInstance().getUserInfo().getUserid());
        assertEquals("支付成功\n\n如未自动开通，请再次点击开通图标刷新页面", result());
    }

    private String result() throws Exception {
        final PayResultActivity activity = start(PayResultActivity.class);
        // Moves the main looper's clock three seconds ahead so delayed work the screen posted can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("result", new Callable<Boolean>() {
            public Boolean call() {
                // Done once the progress layout is no longer visible.
                return activity.findViewById(R.id.result_progress_layout).getVisibility() != View.VISIBLE;
            }
        });
        return ((TextView) activity.findViewById(R.id.result_content)).getText().toString();
    }
}
