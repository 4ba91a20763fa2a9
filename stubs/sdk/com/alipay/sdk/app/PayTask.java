// Stand-in for Alipay's PayTask (a billing service, not rebuilt): it never pays. Every order is
// answered unpaid ("6001") unless a test's own call to answerForTest chooses another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Only tests call this. */
    public static void answerForTest(String status) {
        resultStatus = status;
    }

    /**
     * Answers at once; the real payV2 blocks while the user pays.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "stand-in: " + orderInfo);
        return result;
    }
}
