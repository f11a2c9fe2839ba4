// Stand-in for Aliyun push's entry point (com.alibaba.sdk.android.push.noonesdk.PushServiceFactory); not Alibaba's code.
package com.alibaba.sdk.android.push.noonesdk;

import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Before init, getCloudPushService makes a keyless service whose register fails.
 */
public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(PushInitConfig config) {
        Log.i("PushServiceFactory", "init " + config.appKey);
        service = new CloudPushService(config.appKey);
    }

    public static CloudPushService getCloudPushService() {
        if (service == null) {
            service = new CloudPushService(null);
        }
        return service;
    }
}
