// Stand-in for Alipay's environment switch (com.alipay.sdk.app.EnvUtils); not Alipay's code.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum env;

    public static void setEnv(EnvEnum env) {
        EnvUtils.env = env;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
