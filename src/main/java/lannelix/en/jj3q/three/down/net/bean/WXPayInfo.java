/*
 * Parsed reply of the order request. data has one slot per payment type: wxpayinfo holds the
 * separate fields a wx payment needs, and alipayorder holds a single order string.
 */
package lannelix.en.jj3q.three.down.net.bean;

/**
 * 下单的返回: 微信支付参数或支付宝订单串
 */
public class WXPayInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Both slots are plain fields, and this class does not check which one the reply filled.
     */
    public static class DataBean {
        private WxpayinfoBean wxpayinfo;
        private AlipayorderBean alipayorder;

        public WxpayinfoBean getWxpayinfo() {
            return wxpayinfo;
        }

        public AlipayorderBean getAlipayorder() {
            return alipayorder;
        }

        /**
         * All seven values, timestamp included, are kept as strings, so they can be passed on
         * exactly as received.
         */
        public static class WxpayinfoBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            private String wxpackage;
            private String noncestr;
            private String timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getWxpackage() {
                return wxpackage;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }

        /**
         * Holds one opaque order string; no fields are split out of it.
         */
        public static class AlipayorderBean {
            private String orderinfo;

            public String getOrderinfo() {
                return orderinfo;
            }
        }
    }
}
