/*
 * Runs PayActivity for a user registered and logged in through ServerTestBase. The Alipay PayTask
 * result status is set before each submit click. Status 8000 shows the confirming toast and keeps
 * the screen open, while 9000 finishes it and starts PayResultActivity.
 */
package lannelix.en.jj3q.three.down.activity.pay;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.net.ServerTestBase;
import lannelix.en.jj3q.three.down.net.bean.PayStatusInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Alipay answer's resultStatus decides; the unpaid answer is PayServerTest's */
public class PayActivityTest extends ServerTestBase {

    @Test
    public void onlyAPaidAlipayAnswerOpensTheResultScreen() throws Exception {
        // Each test in this group uses its own phone number and password for register and login.
        register("13800000021", "secret21");
        login("13800000021", "secret21");
        // The bean parsed from lenient JSON goes into the activity's intent as the info extra.
        PayStatusInfo.DataBean info = new Gson().fromJson("{price:'9.9',status:'00'}", PayStatusInfo.DataBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("info", info);
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();

        // 8000 is set before the first click, so this submit must not finish the screen.
        PayTask.setNextResultStatusForTest("8000");
        click(pay, R.id.btnSubmmit);
        awaitToast("支付结果确认中");
        // After the toast, the screen is still open, so this status led nowhere.
        assertFalse(pay.isFinishing());

        // only this call makes the stand-in answer paid
        PayTask.setNextResultStatusForTest("9000");
        click(pay, R.id.btnSubmmit);
        // The label names the awaited state; the Callable reads pay, which is final so the
        // anonymous class can capture it.
        await("result screen", new Callable<Boolean>() {
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        // The finished screen must have started PayResultActivity and nothing else first, since
        // only the next started intent is read.
        assertEquals(PayResultActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }
}
