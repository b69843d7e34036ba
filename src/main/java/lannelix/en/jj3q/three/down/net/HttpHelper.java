/*
 * A reply code counts as success only if it equals "200"; a null code gives false.
 */
package lannelix.en.jj3q.three.down.net;

/**
 * 服务器返回的处理
 */
public class HttpHelper {

    public static final String CODE_SUCCESS = "200";

    public static boolean isSucess(String code) {
        return CODE_SUCCESS.equals(code);
    }
}
