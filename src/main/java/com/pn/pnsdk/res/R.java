package com.pn.pnsdk.res;

/** @noinspection ALL*/
public final class R {
    private R() {
    }

    public static final class string {
        public static final int default_web_client_id = 2131689553;
        public static final int facebook_appid = 2131689557;
        public static final int facebook_client_token = 2131689558;
        public static final int facebook_login_protocol_scheme = 2131689559;
        public static final int facebook_provider_authorities = 2131689560;
        public static final int file_provider_authorities = 2131689563;
        public static final int firebase_database_url = 2131689564;
        public static final int gcm_defaultSenderId = 2131689566;
        public static final int gms_appid = 2131689567;
        public static final int google_api_key = 2131689568;
        public static final int google_app_id = 2131689569;
        public static final int google_crash_reporting_api_key = 2131689570;
        public static final int google_storage_bucket = 2131689571;
        public static final int pn_applovin_sdk_key = 2131689580;
        public static final int pn_gad_application_id = 2131689582;
        public static final int pnsdk_qq_scheme = 2131689588;
        public static final int project_id = 2131689589;

        private string() {
        }
    }
}
