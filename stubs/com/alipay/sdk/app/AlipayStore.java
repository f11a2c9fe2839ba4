// Stand-in for the Alipay account that answers a payment; not Alipay's code.
// Test hook: every payment ends unpaid (6001, the user cancelled) unless a test's own call set the next outcome.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

public final class AlipayStore {
    public static final String PAID = "9000";
    public static final String CANCELLED = "6001";

    private static String nextResultStatus = CANCELLED;
    private static String nextResult = "";
    private static String lastOrderInfo;

    private AlipayStore() {
    }

    /** The answer to the next payment only: its resultStatus (PAID pays) and result. */
    public static synchronized void setNextResult(String resultStatus, String result) {
        nextResultStatus = resultStatus;
        nextResult = result;
    }

    /** The order string of the last payment, or null. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public static synchronized void reset() {
        nextResultStatus = CANCELLED;
        nextResult = "";
        lastOrderInfo = null;
        EnvUtils.setEnv(null);
    }

    static synchronized Map<String, String> pay(String orderInfo) {
        lastOrderInfo = orderInfo;
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", nextResultStatus);
        answer.put("result", nextResult);
        answer.put("memo", CANCELLED.equals(nextResultStatus) ? "user cancelled" : "");
        nextResultStatus = CANCELLED;
        nextResult = "";
        return answer;
    }
}
