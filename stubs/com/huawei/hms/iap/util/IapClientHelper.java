// Stand-in for Huawei IAP's IapClientHelper (com.huawei.hms.iap.util), which reads an IAP screen's answer; not Huawei's code.
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    /** The answer's return code; -1 when it carries none. */
    public static int parseRespCodeFromIntent(Intent data) {
        return data.getIntExtra("returnCode", -1);
    }

    /** The carrier that bills the purchases, when the answer names one. */
    public static String parseCarrierIdFromIntent(Intent data) {
        return data.getStringExtra("carrierId");
    }
}
