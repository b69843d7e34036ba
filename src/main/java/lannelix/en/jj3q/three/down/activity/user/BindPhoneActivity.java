/*
 * Binds a mobile number to an account identified by the openId, unionId and access token passed in
 * the launching Intent, then signs the user in with what the server returns. The user first
 * requests an SMS code, which starts a countdown on the send button, then submits the number and
 * code through RequestManager.wxbind. A successful bind stores the user through UserManager and
 * broadcasts the UserInfo on RxBus. The screen closes when the bind request completes or fails.
 */
package lannelix.en.jj3q.three.down.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.custom.CountdownHandlerActivtiy;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.net.bean.UserInfo;
import lannelix.en.jj3q.three.down.utils.RxBus;
import lannelix.en.jj3q.three.down.utils.StringUtil;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
    /**
     * Log tag for the raw server responses printed in the request callbacks.
     */
    private final static String TAG = BindPhoneActivity.class.getSimpleName();
    /**
     * Holds the SMS verification code, not an identifier; bind() sends its text as the code
     * argument.
     */
    private EditText etId;

    private EditText etMobile;

    /**
     * Attached to tv_send_sms in initViews, started only after a successful SMS request, and
     * cancelled in onDestroy.
     */
    private CountdownHandlerActivtiy mCountdownHandler;
    private TextView tv_send_sms;

    /**
     * Login identifiers read from the Intent extras and forwarded unchanged to wxbind.
     */
    private String openId,unionId,accesstoken;

    @Override
    protected void initParameter() {
        super.initParameter();
        openId = getIntent().getStringExtra("openId");
        unionId = getIntent().getStringExtra("unionId");
        accesstoken = getIntent().getStringExtra("accesstoken");
        // The screen closes here only when all three extras are empty; if any one is present it
        // stays open and the others are passed to wxbind exactly as read.
        if (TextUtils.isEmpty(openId) && TextUtils.isEmpty(unionId) && TextUtils.isEmpty(accesstoken)){
            ToastUtil.showAppToast(this,"微信登录失败");
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        etId = (EditText) findViewById(R.id.etId);
        etMobile = (EditText) findViewById(R.id.etMobile);
        tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
        tv_send_sms.setBackgroundResource(R.drawable.round_button);
        // The arguments are 60 * 1000 = 60000 and 1000. The countdown is not started here;
        // getVerificationCode starts it once the server accepts the SMS request.
        mCountdownHandler = new CountdownHandlerActivtiy(60 * 1000, 1000);
        mCountdownHandler.whitchView(tv_send_sms);
        // Both the submit button and the send-SMS text are routed to onClick below.
        setViewsListener(R.id.btnSubmmit, R.id.tv_send_sms);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSubmmit:
                bind();
                break;
            case R.id.tv_send_sms:
                getVerificationCode();
                break;
        }
    }

    /**
     * Stops at the first empty field, checking the phone before the code, then checks the number
     * format before any network call; the code itself is never format-checked.
     */
    private void bind(){
        String mobile = etMobile.getText().toString();
        String code = etId.getText().toString();
        if (isEmpty(etMobile,"手机号")){
            return;
        }else if (isEmpty(etId,"验证码")){
            return;
        }
        if (!StringUtil.isMobileNO(mobile)) {
            etMobile.setError("手机号格式错误");
            return;
        }
        RequestManager.wxbind(mobile, code,accesstoken,openId,unionId, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG,"=========>response = "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success depends only on HttpHelper.isSucess applied to the code field. A
                    // failure with an empty message, or a body that fails to parse, falls through
                    // to the generic toast at the end; for example, a rejected code with message
                    // "" shows only the plain failure text.
                    if (HttpHelper.isSucess(jsonObject.optString("code"))) {
                        //获取信息成功然后保存用户信息
                        UserInfo userInfo = TalnoRioGsonUtil.toObject(response, UserInfo.class);
                        UserManager.getInstance().login(userInfo.getData());
                        // Posts the full UserInfo so that RxBus subscribers elsewhere can react to
                        // the new login.
                        RxBus.getInstance().post(userInfo);

                        return;
                    } else {
                        final String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(BindPhoneActivity.this, "登录失败: " + message);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.showAppToast(BindPhoneActivity.this, "登录失败");
            }

            @Override
            public void onCompleted() {
                // Closes the activity when the framework reports completion; this callback does
                // not look at whether the response was a success.
                BindPhoneActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d(TAG,"=========>onError = "+e.getMessage());
                // Errors also close the screen after the toast, unlike the SMS request's error
                // handler, which leaves it open.
                ToastUtil.showAppToast(BindPhoneActivity.this, "登录失败");
                BindPhoneActivity.this.finish();
            }
        });
    }

    /**
     * Only the phone number is validated here; the code field may still be empty.
     */
    private void getVerificationCode() {
        String mobile = etMobile.getText().toString();
        if (isEmpty(etMobile, "手机号")) {
            return;
        }
        if (!StringUtil.isMobileNO(mobile)) {
            etMobile.setError("手机号格式错误");
            return;
        }
        // Passes 3 as the second argument to sendSMS, where the password-reset screen passes 1.
        RequestManager.sendSMS(mobile, 3, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG,"=====>response = "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (HttpHelper.isSucess(jsonObject.optString("code"))) {
                        // The countdown starts only on a confirmed success, so a failed send
                        // leaves the button as it was.
                        mCountdownHandler.start();
                        ToastUtil.showAppToast(BindPhoneActivity.this, "短信验证码已发送");
                        return;
                    } else {
                        final String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(BindPhoneActivity.this, "短信验证码发送失败: " + message);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.showAppToast(BindPhoneActivity.this, "短信验证码发送失败");
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(BindPhoneActivity.this, "短信验证码发送失败");
            }
        });

    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown when the activity is destroyed, whether or not it was ever
        // started.
        mCountdownHandler.cancel();
    }
}
