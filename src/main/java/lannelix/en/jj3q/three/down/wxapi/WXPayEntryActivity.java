/*
 * Receives WeChat Open SDK payment results and passes them on as a broadcast. The broadcast action
 * is this class's full name, and its "state" extra is 0 for success or 1 for failure. The activity
 * then closes.
 */
package lannelix.en.jj3q.three.down.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.school.spot.reading.utils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "orion";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result intent before the SDK parses
        // it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

        LogUtils.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        LogUtils.d(TAG, "onPayFinish, errCode = " + resp.errStr);

        // Only payment responses are acted on; all others are just logged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                // A general error and a user cancel both show the payment-failed toast and
                // broadcast state 1.
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    sendBroadcast(1);
                    finish();
                    break;
                // Success broadcasts state 0 with no toast. Codes other than these three match no
                // case, so nothing is broadcast and the activity stays open.
                case BaseResp.ErrCode.ERR_OK:
                    sendBroadcast(0);
                    finish();
                    break;
            }
        }
    }

    /**
     * Overloads Context.sendBroadcast(Intent). Receivers must register for this class's full name
     * and read the int extra "state".
     */
    private void sendBroadcast(int state) {
        Intent intent = new Intent();
        intent.setAction(WXPayEntryActivity.class.getName());
        intent.putExtra("state", state);
        sendBroadcast(intent);
    }
}
