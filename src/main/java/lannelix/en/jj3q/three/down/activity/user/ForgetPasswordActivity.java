/*
 * Resets a password by phone number: the user asks for an SMS code, then submits the number, the
 * new password typed twice, and the code through RequestManager.forgetPsw. Every edit to any of
 * the four fields calls isCanSubmit, which turns the send-SMS button on or off according to the
 * length of the phone number. A successful SMS request disables that button, swaps its background
 * and starts a countdown that onDestroy cancels. A successful reset shows a toast and closes the
 * screen, and both requests read server replies the same way: a success code, else the server's
 * message, else a generic failure toast.
 */
package lannelix.en.jj3q.three.down.activity.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.custom.CountdownHandlerActivtiy;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.utils.StringUtil;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
    private static final String TAG = "ForgetPasswordActivity";
    /**
     * Holds the SMS verification code, which confirm() sends as the code argument of forgetPsw.
     */
    private EditText etId;
    private EditText etPsw, etConfirmPsw, etMobile;
    /**
     * Attached to tv_send_sms in initViews and started only after the server accepts an SMS
     * request.
     */
    private CountdownHandlerActivtiy mCountdownHandler;
    private TextView tv_send_sms;

    @Override
    protected void initViews() {
        super.initViews();
        // Back, send-SMS and submit clicks are all routed to onClick.
        setViewsListener(R.id.ait_back);
        setViewsListener(R.id.tv_send_sms, R.id.btnSubmmit);
        tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
        etId = (EditText) findViewById(R.id.etId);
        etPsw = (EditText) findViewById(R.id.etPsw);
        etConfirmPsw = (EditText) findViewById(R.id.etConfirmPsw);
        etMobile = (EditText) findViewById(R.id.etMobile);
        // The arguments are 60 * 1000 = 60000 and 1000, the same values the bind-phone screen
        // uses.
        mCountdownHandler = new CountdownHandlerActivtiy(60 * 1000, 1000);
        mCountdownHandler.whitchView(tv_send_sms);
        // The four TextWatchers differ only in the field they watch; each calls isCanSubmit after
        // the text has changed, so the button state follows every keystroke or paste.
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isCanSubmit();
            }
        });
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isCanSubmit();
            }
        });
        etConfirmPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isCanSubmit();
            }
        });
        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isCanSubmit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ait_back:
                finish();
                break;
            case R.id.btnSubmmit:
                confirm();
                break;
            case R.id.tv_send_sms:
                getVerificationCode();
                break;
        }
    }

    /**
     * All four fields are checked for emptiness in screen order before any format check, so an
     * empty code is reported before a badly formed phone number. The two passwords must then match
     * exactly.
     */
    private void confirm() {
        String mobile = etMobile.getText().toString();
        String psw = etPsw.getText().toString();
        String confirmPsw = etConfirmPsw.getText().toString();
        String code = etId.getText().toString();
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
        if (!StringUtil.isMobileNO(mobile)) {
            etMobile.setError("手机号格式错误");
            return;
        }
        if (!psw.equals(confirmPsw)) {
            etConfirmPsw.setError("密码不一致");
            return;
        }
        // The arguments are passed in the order mobile, password, code; the confirm entry is only
        // compared locally and is never sent.
        RequestManager.forgetPsw(mobile, psw, code, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Example: a reply whose code fails isSucess and whose message is empty skips
                    // both returns and shows the plain failure toast below, as does a body that is
                    // not valid JSON.
                    if (HttpHelper.isSucess(jsonObject.optString("code"))) {
                        ToastUtil.showAppToast(ForgetPasswordActivity.this, "修改密码成功");
                        // Only a success closes the screen; failures and errors leave the form
                        // open with its contents.
                        finish();
                        return;
                    } else {
                        final String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(ForgetPasswordActivity.this, "修改密码失败: " + message);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.showAppToast(ForgetPasswordActivity.this, "修改密码失败");
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Unlike ChangePswActivity, this toast does not show the error's message.
                ToastUtil.showAppToast(ForgetPasswordActivity.this, "修改密码失败");
            }
        });

    }


    /**
     * Validates only the phone number before asking for a code; the other fields may still be
     * empty.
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
        // Passes 1 as the second argument to sendSMS, where the bind-phone screen passes 3.
        RequestManager.sendSMS(mobile, 1, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (HttpHelper.isSucess(jsonObject.optString("code"))) {
                        // The button is disabled and given the blue background before the
                        // countdown starts, the same state isCanSubmit sets for a number shorter
                        // than 11 characters.
                        tv_send_sms.setEnabled(false);
                        tv_send_sms.setBackgroundResource(R.drawable.round_button_blue);
                        mCountdownHandler.start();
                        ToastUtil.showAppToast(ForgetPasswordActivity.this, "短信验证码已发送");
                        return;
                    } else {
                        final String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(ForgetPasswordActivity.this, "短信验证码发送失败: " + message);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.showAppToast(ForgetPasswordActivity.this, "短信验证码发送失败");
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(ForgetPasswordActivity.this, "短信验证码发送失败");
            }
        });

    }

    /**
     * Enables the send-SMS button once the phone field reaches 11 characters and disables it below
     * that. For example, after the tenth digit it stays disabled with round_button_blue, and the
     * eleventh switches it to round_button and enables it. Only length is checked here;
     * StringUtil.isMobileNO checks the format when the button is pressed.
     */
    private void isCanSubmit() {
        if (etMobile.getText().length() >= 11) {
            tv_send_sms.setBackgroundResource(R.drawable.round_button);
            tv_send_sms.setEnabled(true);
        } else {
            tv_send_sms.setBackgroundResource(R.drawable.round_button_blue);
            tv_send_sms.setEnabled(false);
        }
        if (!TextUtils.isEmpty(etMobile.getText().toString())
                && !TextUtils.isEmpty(etPsw.getText().toString()) && etPsw.getText().length() >= 6
                && !TextUtils.isEmpty(etConfirmPsw.getText().toString()) && etConfirmPsw.getText().length() >= 6
                && !TextUtils.isEmpty(etId.getText().toString()) && etId.getText().length() > 0) {
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown when the activity is destroyed, whether or not an SMS was ever
        // requested.
        mCountdownHandler.cancel();
    }
}
