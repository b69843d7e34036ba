/*
 * Receives WeChat Open SDK callbacks for sign-in and turns the authorization code into an app
 * login. onResp takes the code from a successful response, and therad exchanges it for an access
 * token and openid over a blocking HTTP call on a worker thread. Back on the main thread,
 * authRequest sends those values to the app server. A success reply logs the user in and posts the
 * UserInfo on RxBus; any other reply or parse failure hands off to Helper.doBindMobile. The
 * activity finishes on cancel, denial, error or completion of the server call.
 */
package lannelix.en.jj3q.three.down.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import lannelix.en.jj3q.three.down.bean.WxInfo;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.net.bean.UserInfo;
import lannelix.en.jj3q.three.down.utils.Helper;
import lannelix.en.jj3q.three.down.utils.RxBus;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    /**
     * Created in onCreate and reused by onNewIntent.
     */
    private IWXAPI mIWXAPI = null;
    /**
     * Holds the latest authorization code; it is only read within onResp.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // The SDK parses the launching intent and calls back onReq or onResp on this handler.
        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the running activity goes to the same API object; setIntent is not
        // called, so getIntent still returns the first intent.
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.e(TAG, "===>onReq");
    }

    @Override
    public void onResp(BaseResp resp) {

        // ERR_OK starts the token exchange and keeps the activity open until the server call ends;
        // cancel, denial and every other code just close it.
        switch (resp.errCode) {

            case BaseResp.ErrCode.ERR_OK:

                // The OK branch treats the response as an authorization result and reads its
                // one-time code.
                code = ((SendAuth.Resp) resp).code;
                LogUtils.e(TAG, "savedInstanceState, 发送成功返回的code====>");
                therad(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.e(TAG, "savedInstanceState, 发送取消ERR_USER_CANCEL");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.e(TAG, "savedInstanceState, 发送取消ERR_AUTH_DENIED" + "ERR_AUTH_DENIED" + "ERR_AUTH_DENIED");
                finish();
                break;
            default:
                LogUtils.e(TAG, "savedInstanceState, 发送返回break" + "break" + "break");
                finish();
                break;
        }
    }

    private void therad(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The request carries the app id, app credentials, the code and
                // grant_type=authorization_code, and the response is read as UTF-8.
                HttpInfo info = HttpInfo.Builder()
                        .setUrl("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                                + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code
                                + "&grant_type=authorization_code").setResponseEncoding("UTF-8")
                        .build();
                // doGetSync blocks until the response arrives, which is why it runs on its own
                // thread and not on the main one.
                OkHttpUtil.getDefault(this).doGetSync(info);
                final String result = info.getRetDetail();
                // Parsing, the follow-up request, the toast and finish all run back on the main
                // thread.
                WXEntryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception here, such as a body that will not parse, ends in the
                            // catch with a login-failed toast and finish, and no server call is
                            // made.
                            WxInfo info = TalnoRioGsonUtil.toObject(result, WxInfo.class);
                            LogUtils.e("TAG result==", info.getOpenid() + "==id==" + info.getUnionid());
                            authRequest(info.getOpenid(), info.getUnionid(), info.getAccess_token());
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showAppToast(WXEntryActivity.this, "登录失败");
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    private void authRequest(final String openid, final String unionid, final String access_token) {


        // The server reply decides the path: a success code logs in and stops; everything else
        // falls through to mobile binding.
        RequestManager.wxLogin(access_token, openid, unionid, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=========>response = " + response);
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // Success is judged by HttpHelper.isSucess on the top-level "code" field;
                    // optString yields an empty string when the field is missing.
                    String retCode = jsonobject.optString("code");
                    if (HttpHelper.isSucess(retCode)) {
                        UserInfo info = TalnoRioGsonUtil.toObject(response, UserInfo.class);
                        UserManager.getInstance().login(info.getData());
                        RxBus.getInstance().post(info);
                        // Returning here skips the doBindMobile call below.
                        return;
                    } else {
                        String msg = jsonobject.optString("message");
                        // An empty or missing message shows no toast.
                        if (!TextUtils.isEmpty(msg))
                            ToastUtil.showAppToast(WXEntryActivity.this, "登录失败: " + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a non-success code or any exception while parsing; it passes on
                // the same openid, unionid and token.
                Helper.doBindMobile(WXEntryActivity.this, openid, unionid, access_token);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(WXEntryActivity.this, "登录失败: " + e.getMessage());
                finish();
            }

            @Override
            public void onCompleted() {
                // Closes the activity once the server call completes, after onResponse has logged
                // in or started binding.
                finish();
            }
        });

    }

    /**
     * Sends a broadcast whose action is this class's full name, with no extras.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(WXEntryActivity.class.getName());
        sendBroadcast(intent);

    }
}
