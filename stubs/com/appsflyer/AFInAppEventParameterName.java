// Stand-in for AppsFlyer's event parameter names (com.appsflyer.AFInAppEventParameterName); not AppsFlyer's code.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REGSITRATION_METHOD = "af_registration_method";
    public static final String LEVEL = "af_level";
    public static final String REVENUE = "af_revenue";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String CONTENT_ID = "af_content_id";
    public static final String CURRENCY = "af_currency";
}
