/*
 * Signs the user in either with phone number and password or through WeChat authorization.
 * initParameter sets up the WeChat API object, initViews wires the clicks, and onClick routes each
 * tap. A password login validates the form, sends RequestManager.login and, on a success code,
 * saves the credentials, hands the parsed data to UserManager, posts the UserInfo on RxBus and
 * closes. A WeChat login first subscribes to UserInfo events on RxBus, then sends an authorization
 * request, and closes the screen when such an event arrives; onDestroy removes that subscription.
 */
package lannelix.en.jj3q.three.down.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.net.bean.UserInfo;
import lannelix.en.jj3q.three.down.utils.RxBus;
import lannelix.en.jj3q.three.down.utils.StringUtil;
import lannelix.en.jj3q.three.down.utils.Utils;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.SharedHandler;
import com.school.spot.reading.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {
    private static final String  TAG    = "LoginActivity";
    /**
     * Created lazily by reqToWx; wxLogin dereferences it without a null check, so reqToWx must
     * already have run from initParameter.
     */
    private              IWXAPI  mIWXAPI = null;
    /**
     * Set in login just before the request and read back inside onResponse, so the value saved on
     * success is the one that was sent.
     */
    private              String  mIMEI;
    private EditText etMobile;
    private EditText etPsw;

    @Override
    protected void initParameter() {
        super.initParameter();

        reqToWx();
    }

    //申请登录微信授权
    private void reqToWx() {
        // The null check makes repeated calls reuse the existing instance, so the app is
        // registered only once.
        if (null == mIWXAPI) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            // 将该app注册到微信
            mIWXAPI.registerApp("YOUR_WX_APP_ID");
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_login;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every RxBus subscription keyed on this activity, such as the one added in
        // wxLogin, so a later UserInfo post does not call finish on a destroyed screen.
        RxBus.getInstance().unSubscribe(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Each id listed here has a matching case in onClick.
        setViewsListener(R.id.btnSubmmit, R.id.tvRegister, R.id.linkForgetPassword,
                R.id.tvWxlogin, R.id.ait_back,R.id.lgrg_tvProtocol,R.id.lgrg_tvPrivacy);

        etMobile = (EditText) findViewById(R.id.etMobile);
        etPsw = (EditText) findViewById(R.id.etPsw);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ait_back:
                finish();
                break;
            case R.id.btnSubmmit:
                login();
                break;
            case R.id.lgrg_tvProtocol:
                Utils.startWebviewActivity(this,"bb.html");
                break;

            case R.id.lgrg_tvPrivacy:
                Utils.startWebviewActivity(this,"aa.html");
                break;
            case R.id.linkForgetPassword: // 忘记密码
                Utils.startWithActivity(this, ForgetPasswordActivity.class);
                break;

            case R.id.tvRegister: // 注册
                Utils.startWithActivity(this, RegisterActivity.class);
                break;

            case R.id.tvWxlogin: // 微信登录
                wxLogin();
                break;

            default:
                break;
        }
    }

    /**
     * 微信登录
     */
    private void wxLogin() {

        // Clearing first means repeated taps on the WeChat button leave at most one subscription
        // for this activity.
        RxBus.getInstance().unSubscribe(this);
        // The subscriber ignores the payload and only closes the screen; it fires on any UserInfo
        // posted to the bus, including the one login's onResponse posts.
        Subscription mWechatLoginSubscription = RxBus.getInstance().toObservable(UserInfo.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserInfo>() {
            @Override
            public void call(UserInfo userInfo) {
                finish();
            }
        });
        // Keyed by this activity so that onDestroy and the next wxLogin call can remove it.
        RxBus.getInstance().addSubscription(this, mWechatLoginSubscription);

        // The result of this request does not come back to this method; the screen closes only
        // when a UserInfo reaches the subscription above.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mIWXAPI.sendReq(req);

    }

    private void login() {
        final String phone = etMobile.getText().toString();
        final String psw = etPsw.getText().toString();

        // Checks run in order: agreement box, empty phone, empty password, phone format, and the
        // first failure stops without sending anything; an empty phone with the box unchecked
        // shows only the agreement toast.
        CheckBox checkBox = (CheckBox) findViewById(R.id.lgrg_cbRead);
        if(!checkBox.isChecked()){
            ToastUtil.showAppToast(this,"请阅读《用户协议》和《隐私政策》");
            return;
        }

        // A true result from isEmpty aborts the login.
        if (isEmpty(etMobile, "手机号")) {
            return;
        }

        if (isEmpty(etPsw, "密码")) {
            return;
        }

        if (!StringUtil.isMobileNO(phone)) {
            etMobile.setError("手机号格式错误");
            return;
        }

        mIMEI = StringUtil.getPhoneNum(this);
        RequestManager.login(phone, psw, mIMEI, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(LoginActivity.this, "登录失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (HttpHelper.isSucess(object.optString("code"))) {
                        // Phone, password and mIMEI are written only on a success code, so a
                        // failed attempt leaves earlier saved values in place.
                        SharedHandler.getShared().setValue("key_user_phone", phone);
                        SharedHandler.getShared().setValue("key_user_psw", psw);
                        SharedHandler.getShared().setValue("key_user_imei", mIMEI);

                        // The same response is parsed again as UserInfo; UserManager gets only
                        // getData(), while the whole object is posted so bus subscribers such as
                        // wxLogin's also close their screens.
                        UserInfo user = TalnoRioGsonUtil.toObject(response, UserInfo.class);
                        UserManager.getInstance().login(user.getData());
                        RxBus.getInstance().post(user);

                        finish();
                        // Returning here skips the generic failure toast at the end.
                        return;

                    } else {
                        String message = object.optString("message");
                        // An empty message falls through to the generic failure toast below.
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(LoginActivity.this, "登录失败: " + message);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or any exception in the success branch lands here and also
                    // falls through to the generic toast.
                    e.printStackTrace();
                }

                // Reached when a non-success code carries no message, or after an exception.
                ToastUtil.showAppToast(LoginActivity.this, "登录失败");

            }
        });
    }


}
