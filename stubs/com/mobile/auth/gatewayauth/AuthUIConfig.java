// Stand-in for Ali one-tap login's page look (com.mobile.auth.gatewayauth); not Alibaba's code.
// It keeps what the caller sets, by setter name; the login page Intent carries it as extras.
package com.mobile.auth.gatewayauth;

import android.os.Bundle;

public class AuthUIConfig {
    public final Bundle values;

    private AuthUIConfig(Bundle values) {
        this.values = values;
    }

    /**
     * Only these setters exist in this stub; the Ali builder has many more, such as setNavText and
     * setLogoImgPath.
     */
    public static class Builder {
        private final Bundle b = new Bundle();

        private Builder put(String name, int value) {
            b.putInt(name, value);
            return this;
        }

        private Builder put(String name, boolean value) {
            b.putBoolean(name, value);
            return this;
        }

        private Builder put(String name, String value) {
            b.putString(name, value);
            return this;
        }

        private Builder put(String name, String... value) {
            b.putStringArray(name, value);
            return this;
        }

        public Builder setAppPrivacyColor(int base, int protocol) {
            return put("appPrivacyColor", base).put("appPrivacyProtocolColor", protocol);
        }

        public Builder setPrivacyState(boolean checked) {
            return put("privacyState", checked);
        }

        public Builder setPrivacyBefore(String text) {
            return put("privacyBefore", text);
        }

        public Builder setCheckboxHidden(boolean hidden) {
            return put("checkboxHidden", hidden);
        }

        public Builder setStatusBarColor(int color) {
            return put("statusBarColor", color);
        }

        public Builder setStatusBarUIFlag(int flag) {
            return put("statusBarUIFlag", flag);
        }

        public Builder setLightColor(boolean light) {
            return put("lightColor", light);
        }

        public Builder setNavHidden(boolean hidden) {
            return put("navHidden", hidden);
        }

        public Builder setNavColor(int color) {
            return put("navColor", color);
        }

        public Builder setStatusBarHidden(boolean hidden) {
            return put("statusBarHidden", hidden);
        }

        public Builder setAuthPageActIn(String enter, String exit) {
            return put("authPageActIn", enter, exit);
        }

        public Builder setAuthPageActOut(String enter, String exit) {
            return put("authPageActOut", enter, exit);
        }

        public Builder setSloganTextColor(int color) {
            return put("sloganTextColor", color);
        }

        public Builder setSloganTextSize(int size) {
            return put("sloganTextSize", size);
        }

        public Builder setSloganOffsetY(int offset) {
            return put("sloganOffsetY", offset);
        }

        public Builder setLogBtnText(String text) {
            return put("logBtnText", text);
        }

        public Builder setLogBtnTextColor(int color) {
            return put("logBtnTextColor", color);
        }

        public Builder setLogBtnBackgroundPath(String path) {
            return put("logBtnBackgroundPath", path);
        }

        public Builder setLogBtnOffsetY(int offset) {
            return put("logBtnOffsetY", offset);
        }

        public Builder setLogBtnWidth(int width) {
            return put("logBtnWidth", width);
        }

        public Builder setSwitchAccText(String text) {
            return put("switchAccText", text);
        }

        public Builder setSwitchOffsetY_B(int offset) {
            return put("switchOffsetY_B", offset);
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            return put("vendorPrivacyPrefix", prefix);
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            return put("vendorPrivacySuffix", suffix);
        }

        public Builder setPrivacyOffsetY_B(int offset) {
            return put("privacyOffsetY_B", offset);
        }

        public Builder setScreenOrientation(int orientation) {
            return put("screenOrientation", orientation);
        }

        public Builder setNumberSize(int size) {
            return put("numberSize", size);
        }

        public Builder setNumFieldOffsetY(int offset) {
            return put("numFieldOffsetY", offset);
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new Bundle(b));
        }
    }
}
