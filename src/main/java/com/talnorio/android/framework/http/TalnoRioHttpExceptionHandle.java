/*
 * Converts any Throwable from a request into a ResponeThrowable, which carries one of the ERROR
 * codes and a short user-facing message. The checks are an instanceof chain, so the first matching
 * type wins, and a final branch catches everything else. The download and upload subscribers pass
 * their errors through handleException before they reach a listener, and the response subscriber
 * does the same. ResponeThrowable keeps the original exception as its cause.
 */
package com.talnorio.android.framework.http;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * 描述:网络请求框架异常信息捕获处理类
 */

public class TalnoRioHttpExceptionHandle {

    // ERROR CODE
    private static final int UNAUTHORIZED = 401;
    /**
     * HTTP status codes used only as switch labels; each of them ends in the same branch as
     * default.
     */
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * Framework codes (1000 to 1005) stored in ResponeThrowable.code; they are separate from the
     * HTTP status.
     */
    class ERROR {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 网络错误
         */
        public static final int NETWORD_ERROR = 1001;
        /**
         * 网络协议错误如404
         */
        public static final int HTTP_ERROR = 1002;

        /**
         * 证书验证错误
         */
        public static final int SSL_ERROR = 1003;

        /**
         * 连接超时
         */
        public static final int TIMEOUT_ERROR = 1004;

        /**
         * json解析错误
         */
        public static final int PARSE_ERROR = 1005;
    }

    /**
     * A null argument matches no instanceof test and falls through to UNKNOWN, giving code 1000
     * with "未知错误".
     */
    public static ResponeThrowable handleException(Throwable e) {

        if (e instanceof HttpException) {
            //HttpException
            HttpException httpException = (HttpException) e;
            ResponeThrowable throwable = new ResponeThrowable(e, ERROR.HTTP_ERROR);
            // Every status, listed or not, reaches the default branch, so a 404 and a 503 both
            // yield code 1002 and "网络错误"; the HTTP status itself is not kept in code.
            switch (httpException.code()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    throwable.message = "网络错误";
                    break;
            }
            return throwable;
        } else if (e instanceof ProtocolException) {
            // Same code as an HttpException, but with its own message.
            ResponeThrowable throwable = new ResponeThrowable(e, ERROR.HTTP_ERROR);
            throwable.message = "协议错误";
            return throwable;

        } else if (e instanceof ConnectException) {
            ResponeThrowable throwable = new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            throwable.message = "连接失败";
            return throwable;

        } else if (e instanceof SSLHandshakeException) {
            ResponeThrowable throwable = new ResponeThrowable(e, ERROR.SSL_ERROR);
            throwable.message = "证书验证失败";
            return throwable;
        } else if (e instanceof ConnectTimeoutException) {
            // Both timeout types share TIMEOUT_ERROR (1004) and the same message.
            ResponeThrowable throwable = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            throwable.message = "连接超时";
            return throwable;

        } else if (e instanceof SocketTimeoutException) {
            ResponeThrowable throwable = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            throwable.message = "连接超时";
            return throwable;

        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            // Covers the Gson, org.json and Android parse exceptions alike.
            ResponeThrowable throwable = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            throwable.message = "解析错误";
            return throwable;
        } else {
            ResponeThrowable throwable = new ResponeThrowable(e, ERROR.UNKNOWN);
            throwable.message = "未知错误";
            return throwable;
        }
    }

    /**
     * The public message field is separate from Throwable's message; getMessage() still returns
     * the cause's text, so read the mapped text through getAidpMessage.
     */
    public static class ResponeThrowable extends Exception {
        /**
         * http code
         */
        public int code;
        /**
         * http message
         */
        public String message;

        /**
         * The cause becomes the super message; message stays null until handleException assigns
         * it.
         */
        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }

        public int getAidpCode() {
            return code;
        }

        public String getAidpMessage() {
            return message;
        }
    }
}
