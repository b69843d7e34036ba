/*
 * Read-only holder of the openid, unionid and access_token values; with no setters, only
 * reflection fills the fields.
 */
package lannelix.en.jj3q.three.down.bean;

/**
 * 微信 access_token 接口的返回
 */
public class WxInfo {
    private String openid;
    private String unionid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getAccess_token() {
        return access_token;
    }
}
