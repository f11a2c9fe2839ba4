/*
 * Decides at runtime whether HUAWEI Mobile Services can be used on the device. The public check
 * requires the manufacturer string to be exactly HUAWEI, then looks up the HMS availability class
 * by name, and only then asks HMS Core for its status against the application context. On that
 * path each step logs its outcome, and a thrown exception or a non-success code gives false. Two
 * private probes, one for Google Play services status and one reading an OS brand through
 * reflection, follow the same result-code or string-compare pattern.
 */
package com.pn.sdk.huawei;

import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

public class HuaweiHelper {
    private static final String TAG = "PnSDK HuaweiHelper";
    private static final String HARMONY_OS = "harmony";

    /**
     * Treats the device as HarmonyOS when it is made by HUAWEI and HMS Core is present and usable.
     */
    public static boolean isHarmonyOS() {
        PnLog.d(TAG, "System.getProperties():" + System.getProperties().toString());
        // The comparison is case-sensitive, so a manufacturer reported as "Huawei" fails here and
        // the method returns false.
        if(Build.MANUFACTURER.equals("HUAWEI")){
            boolean isHmsAvailable = isHmsAvailable();
            // HMS classes must exist before the HMS Core services can be queried
            boolean isHmsCoreServicesAvailable = isHmsAvailable && isHmsCoreServicesAvailable();
            if (isHmsAvailable && isHmsCoreServicesAvailable) {
                PnLog.d(TAG, "isHarmonyOS true");
                return true;
            }
        }
        PnLog.d(TAG, "isHarmonyAvailable false ,Build.MANUFACTURER = " + Build.MANUFACTURER);
        return false;
    }

    private static boolean isHmsAvailable() {
        PnLog.d(TAG, "isHmsAvailable...");
        try {
            // Looking the class up by name lets the check answer false instead of failing when the
            // HMS library is not on the classpath.
            Class.forName("com.huawei.hms.api.HuaweiApiAvailability");
            PnLog.d(TAG, "存在com.huawei.hms.api.HuaweiApiAvailability , isHmsAvailable");
            return true;
        } catch (ClassNotFoundException e) {
            PnLog.w(TAG, "java.lang.ClassNotFoundException: com.huawei.hms.api.HuaweiApiAvailability");
            PnLog.w(TAG, "!isHmsAvailable");
            return false;
        }
    }

    private static boolean isHmsCoreServicesAvailable() {
        boolean isHmsCoreServicesAvailable = false;
        try {
            // Relies on the static application context already being set; any exception from this
            // query is caught below and leaves the result false.
            final int resultCode = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(PnApplication.mPnApplication);
            PnLog.d(TAG, "isHuaweiMobileServicesAvailable = " + resultCode);
            // Any code other than SUCCESS counts as unavailable.
            isHmsCoreServicesAvailable = resultCode == ConnectionResult.SUCCESS;
            if(isHmsCoreServicesAvailable){
                PnLog.d(TAG,"isHuaweiMobileServicesAvailable == com.huawei.hms.api.ConnectionResult.SUCCESS");
            }
        }catch (Exception e){
            PnLog.e(TAG,"isHmsCoreServicesAvailable error: " + e.getMessage());
            e.printStackTrace();
        }
        return isHmsCoreServicesAvailable;
    }

    private boolean isGooglePlayServicesAvailable(){
        boolean isGooglePlayAvailable = false;
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(PnApplication.mPnApplication);
        // Same rule as the HMS check: only SUCCESS counts as available, and this call has no
        // exception handling of its own.
        isGooglePlayAvailable = resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS;
        PnLog.d(TAG, "isGooglePlayServicesAvailable resultCode = " + resultCode + " success = " + isGooglePlayAvailable);
        return isGooglePlayAvailable;
    }

    private static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // Reflection keeps this probe from depending on the class at compile time; a missing
            // class or method, or a null brand, lands in the Throwable catch and yields false.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            String osBrandStr = osBrand.toString();
            PnLog.d(TAG, "osBrandStr = " + osBrandStr);
            // Case-insensitive, so a brand reported as "Harmony" or "HARMONY" both match.
            return HARMONY_OS.equalsIgnoreCase(osBrandStr);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

}
