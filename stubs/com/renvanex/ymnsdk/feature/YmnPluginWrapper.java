// Stand-in for the plug-in host SDK's plug-in base (com.renvanex.ymnsdk.feature.YmnPluginWrapper);
// not the host's code. The host hands a plug-in the game's Activity, calls its functions by their
// @YFunction name, and hands the game what the plug-in sends back (sendResult): here each result is
// logged and kept in results, in order.
package com.renvanex.ymnsdk.feature;

import android.app.Activity;
import android.content.Context;

import com.renvanex.platform.executor.AppConfig;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.util.Logger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class YmnPluginWrapper {
    private static final String TAG = "YmnSdk";

    /** What the game received: "code message", in order. */
    public final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private Context context;

    public void onInit(Context context) {
        this.context = context;
        try {
            AppConfig.load(context);
        } catch (IOException e) {
            Logger.e(TAG, "no " + AppConfig.FILE + ": " + e);
        }
    }

    public void onDestroy() {
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public abstract String getPluginName();

    public abstract String getPluginId();

    public abstract int getPluginVersion();

    public abstract String getSdkVersion();

    /** The plug-in's own property from the host's settings. */
    public String getPropertie(String key) throws IOException {
        AppConfig.load(context);
        return AppConfig.get(key);
    }

    public String getServerHost() {
        return AppConfig.get("server_host");
    }

    public void sendResult(int code, String msg) {
        Logger.d(getPluginName() + " result " + code + " " + msg);
        results.add(code + " " + msg);
    }

    /** The game's call of a plug-in function by its @YFunction name. */
    public void callFunction(String name, Object... args) {
        for (Method method : getClass().getMethods()) {
            YFunction function = method.getAnnotation(YFunction.class);
            if (function != null && function.name().equals(name)) {
                try {
                    method.invoke(this, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no function " + name);
    }
}
