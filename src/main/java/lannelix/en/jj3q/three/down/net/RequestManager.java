/*
 * Builds one request per server endpoint. Each public method packs its arguments into a String map
 * under the field names the server expects. It then hands the map, an endpoint name from HttpConst
 * and the caller's listener to the private get or post. Those two look up the TalnoRioHttpUtil
 * instance for HttpConst.BASE_URL on every call, so HttpConst.init must have run first. Methods
 * return at once, and the reply reaches only the listener. Methods for the current user read the
 * user id from UserManager when they are called, so a user must already be held there.
 */
package lannelix.en.jj3q.three.down.net;

import lannelix.en.jj3q.three.down.business.UserManager;

import com.talnorio.android.framework.http.TalnoRioHttpUtil;
import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用服务器的所有请求
 */
public class RequestManager {

    /**
     * The field names are the server's: phone goes out as mobile and psw as password.
     */
    public static void login(String phone, String psw, String imei, TalnoRioHttpResponseLintener lintener) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("password", psw);
        map.put("imei", imei);
        post(HttpConst.LOGIN, map, lintener);
    }

    public static void register(String phone, String psw, String code, TalnoRioHttpResponseLintener lintener) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("password", psw);
        map.put("code", code);
        post(HttpConst.REGISTER, map, lintener);
    }

    /**
     * @param type 0 注册, 1 忘记密码, 3 绑定手机
     */
    public static void sendSMS(String phone, int type, TalnoRioHttpResponseLintener lintener) {
        // type is sent as its decimal string, so 1 becomes "1".
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("type", String.valueOf(type));
        post(HttpConst.SEND_SMS, map, lintener);
    }

    /**
     * Sends the same three fields as register, but to the forgetPsw endpoint.
     */
    public static void forgetPsw(String mobile, String psw, String code, TalnoRioHttpResponseLintener lintener) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", psw);
        map.put("code", code);
        post(HttpConst.FORGET_PSW, map, lintener);
    }

    /**
     * 修改当前登录用户的密码
     */
    public static void changePsw(String oldPsw, String newPsw, TalnoRioHttpResponseLintener lintener) {
        Map<String, String> map = new HashMap<>();
        // userid comes from the current UserManager user at call time, not from a parameter.
        map.put("userid", UserManager.getInstance().getUserInfo().getUserid());
        map.put("oldpassword", oldPsw);
        map.put("password", newPsw);
        post(HttpConst.CHANGE_PSW, map, lintener);
    }

    /**
     * 当前登录用户的意见反馈
     */
    public static void feekback(String content, TalnoRioHttpResponseLintener lintener) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserManager.getInstance().getUserInfo().getUserid());
        map.put("content", content);
        post(HttpConst.FEEDBACK, map, lintener);
    }

    /**
     * Sends the token and both ids from a wx sign-in under the server's names accesstoken, openid
     * and unionid.
     */
    public static void wxLogin(String token, String openid, String unionid, TalnoRioHttpResponseLintener lintener) {
        Map<String, String> map = new HashMap<>();
        map.put("accesstoken", token);
        map.put("openid", openid);
        map.put("unionid", unionid);
        post(HttpConst.WX_LOGIN, map, lintener);
    }

    /**
     * Combines the register-style mobile and code fields with the three wx login fields in one
     * request.
     */
    public static void wxbind(String mobile, String code, String token, String openId, String unionId, TalnoRioHttpResponseLintener lintener) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("accesstoken", token);
        map.put("openid", openId);
        map.put("unionid", unionId);
        post(HttpConst.WX_BIND, map, lintener);
    }

    /**
     * Unlike the user-bound calls, the user id is a parameter here, and this request goes out with
     * get rather than post.
     */
    public static void getPayStatus(String userid, String appid, TalnoRioHttpResponseLintener lintener) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        map.put("appid", appid);
        get(HttpConst.PAY_STATUS, map, lintener);
    }

    /**
     * 当前登录用户下单
     *
     * @param payType "01" 支付宝, "02" 微信
     */
    public static void getOrder(String amount, String payType, TalnoRioHttpResponseLintener lintener) {
        // amount and payType are sent as the strings given; see the payType codes above.
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserManager.getInstance().getUserInfo().getUserid());
        map.put("amount", amount);
        map.put("paytype", payType);
        post(HttpConst.ORDER, map, lintener);
    }

    /**
     * Endpoints without arguments pass a null map to get.
     */
    public static void appUpdate(TalnoRioHttpResponseLintener lintener) {
        get(HttpConst.APP_UPDATE, null, lintener);
    }

    public static void getApps(TalnoRioHttpResponseLintener lintener) {
        get(HttpConst.APPS, null, lintener);
    }

    public static void getRootApp(TalnoRioHttpResponseLintener lintener) {
        get(HttpConst.ROOT_APP, null, lintener);
    }

    /**
     * Reads BASE_URL afresh on every call, so a change to it applies from the next request on.
     */
    private static void get(String name, Map<String, String> map, TalnoRioHttpResponseLintener lintener) {
        TalnoRioHttpUtil.getInstance(HttpConst.BASE_URL).get(name, map, lintener);
    }

    private static void post(String name, Map<String, String> map, TalnoRioHttpResponseLintener lintener) {
        TalnoRioHttpUtil.getInstance(HttpConst.BASE_URL).post(name, map, lintener);
    }
}
