/*
 * Registers a new account by phone number, password and SMS code. getVerificationCode validates
 * the phone and calls RequestManager.sendSMS; on a success code it disables and restyles the send
 * button and starts the countdown built in initViews, which onDestroy cancels. register validates
 * the whole form and calls RequestManager.register, closing the screen on success. Both callbacks
 * read the same JSON shape: a code checked by HttpHelper.isSucess and an optional message shown on
 * failure, with a generic toast as the fallback.
 */
package lannelix.en.jj3q.three.down.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.custom.CountdownHandlerActivtiy;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.utils.StringUtil;
import lannelix.en.jj3q.three.down.utils.Utils;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private static String                   TAG = "RegisterActivity";
    private        TextView                 tv_send_sms;
    /**
     * Created and bound to tv_send_sms in initViews and started only after a successful SMS
     * request.
     */
    private        CountdownHandlerActivtiy mCountdownHandler;
    private EditText etMobile;
    private EditText etPsw;
    private EditText etConfirmPsw;
    /**
     * Its text is checked under the 验证码 label and sent as the third argument of
     * RequestManager.register.
     */
    private EditText etId;

    @Override
    public int getLayoutID() {
        return R.layout.activity_register;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown unconditionally; mCountdownHandler is assigned in initViews, so
        // this relies on initViews having run.
        mCountdownHandler.cancel();
    }

    @Override
    protected void initParameter() {
        super.initParameter();

    }

    @Override
    protected void initViews() {
        super.initViews();
        setViewsListener(R.id.btnSubmmit, R.id.tv_send_sms, R.id.ait_back,R.id.lgrg_tvProtocol,R.id.lgrg_tvPrivacy);

        etMobile = (EditText) findViewById(R.id.etMobile);
        etPsw = (EditText) findViewById(R.id.etPsw);
        etConfirmPsw = (EditText) findViewById(R.id.etConfirmPsw);
        etId = (EditText) findViewById(R.id.etId);


        tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
        // The button starts enabled with round_button; a successful SMS request switches it to
        // round_button_blue and disables it.
        tv_send_sms.setBackgroundResource(R.drawable.round_button);
        tv_send_sms.setEnabled(true);

        // 验证码重发倒计时
        mCountdownHandler = new CountdownHandlerActivtiy(60 * 1000, 1000);
        mCountdownHandler.whitchView(tv_send_sms);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ait_back:
                finish();
                break;
            case R.id.btnSubmmit:
                register();
                break;
            case R.id.tv_send_sms:
                getVerificationCode();
                break;
            case R.id.lgrg_tvProtocol:
                Utils.startWebviewActivity(this,"bb.html");
                break;

            case R.id.lgrg_tvPrivacy:
                Utils.startWebviewActivity(this,"aa.html");
                break;
            default:
                break;
        }
    }

    private void getVerificationCode() {
        // Only the phone is checked before asking for a code; the agreement box is not required at
        // this step.
        final String phone = etMobile.getText().toString();
        if (isEmpty(etMobile, "手机号")) {
            return;
        }

        if (!StringUtil.isMobileNO(phone)) {
            etMobile.setError("手机号格式错误");
            return;
        }

        RequestManager.sendSMS(phone, 0, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(RegisterActivity.this, "短信验证码发送失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (HttpHelper.isSucess(object.optString("code"))) {
                        // Disabling and the countdown happen only on a success code, so after a
                        // failed request the button stays enabled for another try.
                        tv_send_sms.setEnabled(false);
                        tv_send_sms.setBackgroundResource(R.drawable.round_button_blue);
                        mCountdownHandler.start();
                        ToastUtil.showAppToast(RegisterActivity.this, "短信验证码已发送");

                        // Returning here skips the generic failure toast at the end.
                        return;

                    } else {
                        String message = object.optString("message");
                        // An empty message falls through to the generic failure toast below.
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(RegisterActivity.this, "短信验证码发送失败: " + message);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or any exception while handling the response lands here and
                    // falls through to the generic toast.
                    e.printStackTrace();
                }

                // Reached when a non-success code carries no message, or after an exception.
                ToastUtil.showAppToast(RegisterActivity.this, "短信验证码发送失败");
            }
        });
    }

    private void register() {
        final String phone = etMobile.getText().toString();
        final String psw = etPsw.getText().toString();
        final String confirmPsw = etConfirmPsw.getText().toString();
        final String id = etId.getText().toString();

        // Checks run in order: agreement box, the four fields for emptiness, phone format, then
        // password match, and the first failure stops without a request; a filled form with
        // passwords "abc" and "abd" passes everything until the match check and marks
        // etConfirmPsw.
        CheckBox checkBox = (CheckBox) findViewById(R.id.lgrg_cbRead);
        if(!checkBox.isChecked()){
            ToastUtil.showAppToast(this,"请阅读《用户协议》和《隐私政策》");
            return;
        }

        if (isEmpty(etMobile, "手机号")) {
            return;
        }

        if (isEmpty(etPsw, "密码")) {
            return;
        }

        if (isEmpty(etConfirmPsw, "确认密码")) {
            return;
        }

        if (isEmpty(etId, "验证码")) {
            return;
        }

        if (!StringUtil.isMobileNO(phone)) {
            etMobile.setError("手机号格式错误");
            return;
        }

        // equals compares exactly, so any difference in case or spacing counts as a mismatch.
        if (!psw.equals(confirmPsw)) {
            etConfirmPsw.setError("密码不一致");
            return;
        }

        // Only phone, password and code are sent; confirmPsw is used just for the local check
        // above.
        RequestManager.register(phone, psw, id, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {
                LogUtils.d(TAG, "=====>onStart");
            }

            @Override
            public void onCompleted() {
                LogUtils.d(TAG, "=====>onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(RegisterActivity.this, "注册失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Unlike LoginActivity, success stores nothing and posts no bus event; it
                    // shows a toast and closes the screen.
                    if (HttpHelper.isSucess(object.optString("code"))) {
                        ToastUtil.showAppToast(RegisterActivity.this, "注册成功");
                        finish();
                        return;

                    } else {
                        String message = object.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(RegisterActivity.this, "注册失败: " + message);
                            // Returning here skips the generic failure toast at the end.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or any exception while handling the response lands here and
                    // falls through to the generic toast.
                    e.printStackTrace();
                }

                // Reached when a non-success code carries no message, or after an exception.
                ToastUtil.showAppToast(RegisterActivity.this, "注册失败");
            }
        });
    }


}
