/*
 * Parsed reply of the payStatus request; data holds the price and the status, both as strings.
 */
package lannelix.en.jj3q.three.down.net.bean;

import java.io.Serializable;

/**
 * 支付状态的返回, status 为 "01" 时已支付
 */
public class PayStatusInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Only DataBean is Serializable, so it, not the wrapper, can be put into an Intent extra or a
     * Bundle.
     */
    public static class DataBean implements Serializable {
        private String price;
        private String status;

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }
    }
}
