/*
 * Holds the server base address and the endpoint names that RequestManager sends its requests to.
 * BASE_URL is null until init reads the server_url string resource, so init must run before any
 * request is made.
 */
package lannelix.en.jj3q.three.down.net;

import android.content.Context;

import lannelix.en.jj3q.three.down.R;

/**
 * 服务器地址和接口名
 */
public class HttpConst {

    /**
     * 服务器地址, 取自设置 server_url (res/values/server.xml)
     */
    public static String BASE_URL;

    // 接口名只有一段: 带参数的请求走 @Path, 其中的 '/' 会被转义
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String SEND_SMS = "sendSms";
    public static final String FORGET_PSW = "forgetPsw";
    public static final String CHANGE_PSW = "changePsw";
    public static final String FEEDBACK = "feedback";
    public static final String WX_LOGIN = "wxLogin";
    public static final String WX_BIND = "wxBind";
    public static final String PAY_STATUS = "payStatus";
    public static final String ORDER = "order";
    public static final String APP_UPDATE = "appUpdate";
    public static final String APPS = "apps";
    public static final String ROOT_APP = "rootApp";

    /**
     * Call this once with any Context before RequestManager builds its first request, because
     * every request passes BASE_URL to the HTTP utility.
     */
    public static void init(Context context) {
        BASE_URL = context.getString(R.string.server_url);
    }
}
