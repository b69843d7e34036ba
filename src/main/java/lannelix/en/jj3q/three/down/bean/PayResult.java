/*
 * Keeps only the resultStatus entry of a raw payment result map; a missing entry reads as null.
 */
package lannelix.en.jj3q.three.down.bean;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
