// Stand-in for HMS's ConnectionResult codes (com.huawei.hms.api); not Huawei's code.
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
