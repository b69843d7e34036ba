/*
 * Lets the user pay for a product whose price arrives as a serialized PayStatusInfo.DataBean
 * extra, choosing Alipay ("01") or WeChat Pay ("02"). Submitting parses the price and asks the
 * server for an order through RequestManager.getOrder. The reply goes to the WeChat SDK on the
 * calling thread, or to Alipay's PayTask on a new background thread. Alipay's result comes back
 * through mHandler, while WeChat completion is taken from a broadcast whose action is
 * WXPayEntryActivity's class name. Alipay status 9000, or any such broadcast, opens
 * PayResultActivity and finishes this screen; the receiver lives from initParameter until
 * onDestroy.
 */
package lannelix.en.jj3q.three.down.activity.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.bean.PayResult;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.net.bean.PayStatusInfo;
import lannelix.en.jj3q.three.down.net.bean.WXPayInfo;
import lannelix.en.jj3q.three.down.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayActivity extends BaseActivity {

    private final static String TAG = "PayActivity";
    /**
     * Created on the first WeChat payment with that order's app id, then reused for later
     * attempts.
     */
    private IWXAPI mIWXAPI = null;

    private RadioButton rbZFB;
    private RadioButton rbWeixin;
    /**
     * Stays null when initParameter returns early, which is why onDestroy checks it before
     * unregistering.
     */
    private BasicBroadcast broadCast;
    private PayStatusInfo.DataBean mPayStatusInfo;

    private TextView tvBeginAmount;
    private TextView tvDiscountAmount;
    private TextView tvTotalAmount;

    private TextView tvID;
    private TextView tvName;
    /**
     * Set by the radio clicks; initViews fires the Alipay button's click, so it starts as "01".
     */
    private String mPayType;
    /**
     * The what value that marks a message carrying Alipay's result map.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        doPayResult();
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void initParameter() {
        super.initParameter();

        // The "info" extra is required; every later step reads the price from it.
        mPayStatusInfo = (PayStatusInfo.DataBean) getIntent().getSerializableExtra("info");
        if (mPayStatusInfo == null) {
            // Returning here also skips registerReceiver, so broadCast stays null.
            finish();

            ToastUtil.showAppToast(PayActivity.this, "支付信息获取失败");
            return;
        }

        registerReceiver();

    }

    @Override
    protected void initViews() {
        super.initViews();
        setViewsListener(R.id.btnSubmmit, R.id.rb_zfb, R.id.rb_WX);

        rbZFB = (RadioButton) findViewById(R.id.rb_zfb);
        rbWeixin = (RadioButton) findViewById(R.id.rb_WX);

        tvID = (TextView) findViewById(R.id.tvOidNumber);
        tvName = (TextView) findViewById(R.id.order_name);
        tvBeginAmount = (TextView) findViewById(R.id.tvPrivce);
        tvDiscountAmount = (TextView) findViewById(R.id.tvSaveMoney);
        tvTotalAmount = (TextView) findViewById(R.id.tvPayForMoney);

        // A fixed id literal; PayResultActivity sends the same literal as its product id.
        tvID.setText("2c92c3cc73beb006017768ad7e810365");
        tvName.setText(R.string.app_name);
        // The price string is shown as it is, e.g. "9.9" becomes "￥9.9"; the discount is always
        // shown as zero, so the total equals the price.
        tvBeginAmount.setText("￥" + mPayStatusInfo.getPrice());
        tvDiscountAmount.setText("￥0");
        tvTotalAmount.setText("￥" + mPayStatusInfo.getPrice());
        // The simulated tap runs onClick, so a payment type is selected before the user picks one.
        rbZFB.performClick();
    }

    private void doPayResult() {
        Intent intent = new Intent(this, PayResultActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (broadCast != null) {
            unregisterReceiver(broadCast);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnSubmmit:
                pay();
                break;
            case R.id.rb_zfb:
                mPayType = "01";
                break;
            case R.id.rb_WX:
                mPayType = "02";
                break;
        }
    }

    private void registerReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        broadCast = new BasicBroadcast();
        myIntentFilter.addAction(WXPayEntryActivity.class.getName());
        // On TIRAMISU and later a receiver registered at runtime must state whether it is
        // exported; not exported limits it to broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadCast, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadCast, myIntentFilter);
        }
    }


    /**
     * Any broadcast with the registered action counts as a completed payment; the intent's extras
     * are never read.
     */
    public class BasicBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            doPayResult();
            finish();
        }
    }


    private void pay() {

        // Stays 0.0 if the price is null or not numeric, because the exception is caught and the
        // value is left unchanged.
        Double totalMoney = 0.0;
        try {
            String s = mPayStatusInfo.getPrice();
            totalMoney = Double.valueOf(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A real price of "0" or "0.00" is rejected here too, the same as an unreadable price.
        if (totalMoney == 0.0) {
            ToastUtil.showAppToast(this, "支付信息获取失败");
            return;
        }

        // The amount is sent in the Double's string form, so a price of "9.90" is sent as "9.9"
        // and "10" as "10.0".
        RequestManager.getOrder("" + totalMoney, mPayType, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                if(TextUtils.isEmpty(response)){
                    ToastUtil.showAppToast(PayActivity.this, "支付信息获取失败");
                    return;
                }
                // Any type other than "02", including "01", goes to Alipay.
                if(mPayType ==  "02"){
                    doWixinPay(response);
                }else{
                    doAliPay(response);
                }

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(PayActivity.this, "生成订单失败");
            }

            @Override
            public void onCompleted() {

            }
        });


    }


    private void doWixinPay(String response) {
        try {
            // Both payment paths parse the reply as WXPayInfo: WeChat reads data.wxpayinfo and
            // Alipay reads data.alipayorder. A missing block throws here, and the catch below
            // turns that into a toast.
            WXPayInfo mOrder = TalnoRioGsonUtil.toObject(response, WXPayInfo.class);
            PayReq req = new PayReq();
            req.appId = mOrder.getData().getWxpayinfo().getAppid();
            req.partnerId = mOrder.getData().getWxpayinfo().getPartnerid();
            req.prepayId = mOrder.getData().getWxpayinfo().getPrepayid();
            req.packageValue = mOrder.getData().getWxpayinfo().getWxpackage();
            req.nonceStr = mOrder.getData().getWxpayinfo().getNoncestr();
            req.timeStamp = mOrder.getData().getWxpayinfo().getTimestamp();
            req.sign = mOrder.getData().getWxpayinfo().getSign();

            if (mIWXAPI == null) {
                mIWXAPI = WXAPIFactory.createWXAPI(this, mOrder.getData().getWxpayinfo().getAppid(), true);
            }
            // registerApp is called on every attempt with the current order's app id, even when
            // the API object is reused.
            mIWXAPI.registerApp(mOrder.getData().getWxpayinfo().getAppid());
            // The boolean only says whether the request was handed to WeChat; this screen learns
            // the outcome only through BasicBroadcast.
            boolean ret = mIWXAPI.sendReq(req);
            LogUtils.d(TAG, "=====> ret = " + ret);
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(PayActivity.this, "微信支付异常：" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void doAliPay(String response) {
        // orderInfo 来自服务端返回；支付调用在后台线程执行，结果通过 mHandler 返回
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    WXPayInfo mOrder = TalnoRioGsonUtil.toObject(response, WXPayInfo.class);
                    String orderInfo = mOrder.getData().getAlipayorder().getOrderinfo();
                    PayTask alipay = new PayTask(PayActivity.this);
                    // payV2 blocks until the Alipay flow ends, so it must stay off the main
                    // thread; true asks the SDK to show its loading indicator.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                    // A toast cannot be shown from this worker thread, so the error is posted to
                    // the UI thread.
                    runOnUiThread(() -> Toast.makeText(PayActivity.this, "支付宝支付异常："+e.getMessage(),Toast.LENGTH_SHORT).show());
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();


    }


    @Override
    public int getLayoutID() {
        return R.layout.activity_pay;
    }


}
