// Stand-in for Alipay's PayTask (billing): no payment happens here, payV2 answers "6001" (not paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String NOT_PAID = "6001";

    private static String sNextStatus = NOT_PAID;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus the next payV2 answers; later calls answer unpaid again
     */
    public static synchronized void setNextResultStatusForTest(String resultStatus) {
        sNextStatus = resultStatus;
    }

    /**
     * Ignores both arguments and runs no payment, unlike Alipay's PayTask; it answers the set
     * status once, then 6001.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", sNextStatus);
            sNextStatus = NOT_PAID;
        }
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
