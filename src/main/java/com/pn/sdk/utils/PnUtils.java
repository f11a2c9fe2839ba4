package com.pn.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's device, app, settings and translation helpers.
 */
public class PnUtils {
    private static final String TAG = "PnSDK PnUtils";

    /**
     * Seconds of the last accepted tap on a paying, sharing or sign-in button, for the 3 s throttle.
     */
    public static long lastClick;

    private static WeakReference<Activity> signActivity;

    /**
     * The texts of the current language, and the saved translateContent and language they were read from.
     */
    private static JSONObject translateTexts;
    private static String translateSource;
    private static String translateLanguage;

    public interface IReadFileContent {
        void onReadFileContent(String result);
    }

    /**
     * The text of key in the current language ("langid"), from the translations that the pages
     * save as translateContent: {"<langid>": {"<key>": "<text>", ...}, ...}. Without one, the key.
     */
    public static String getTextTranslate(String key) {
        String content = String.valueOf(PnSP.get("translateContent", ""));
        String language = getLanguage();
        if (translateTexts == null || !TextUtils.equals(content, translateSource) || !TextUtils.equals(language, translateLanguage)) {
            JSONObject texts = null;
            try {
                texts = new JSONObject(content).optJSONObject(language);
            } catch (JSONException e) {
                PnLog.w(TAG, "getTextTranslate(), no translations saved");
            }
            translateTexts = texts != null ? texts : new JSONObject();
            translateSource = content;
            translateLanguage = language;
        }
        return translateTexts.optString(key, key);
    }

    public static void clearCacheTranslateText() {
        translateTexts = null;
    }

    /**
     * An id made once for this installation and kept.
     */
    public static String getGuid() {
        String guid = String.valueOf(PnSP.get("guid", ""));
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            PnSP.put("guid", guid);
        }
        return guid;
    }

    /**
     * Asks whether to leave the game; yes ends it.
     */
    public static void isExitGame(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(getTextTranslate("EXIT_GAME"))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PnApplication.exitApp();
                    }
                })
                .show();
    }

    /**
     * Whether the pages switched on the third parties' debug logs ("privateTrackLog").
     */
    public static boolean isPrivateTrackLog() {
        return TextUtils.equals(String.valueOf(PnSP.get("privateTrackLog", false)), "true");
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the config's "providers" list offers this sign-in provider.
     */
    public static boolean containProvider(String provider) {
        JSONArray providers = PnApplication.configJSONObject == null ? null
                : PnApplication.configJSONObject.optJSONArray("providers");
        if (providers != null) {
            for (int i = 0; i < providers.length(); i++) {
                if (TextUtils.equals(provider, providers.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isJSONObject(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isJSONArray(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONArray(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The device language, e.g. "en_US".
     */
    public static String getSyslang() {
        Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * A page whose url asks for it ("disable_close_btn") cannot be closed by the user.
     */
    public static void checkCloseBtnStatus(BaseFragment fragment, String url) {
        if (fragment != null && url != null && url.contains("disable_close_btn")) {
            fragment.setHiddenClose(true);
        }
    }

    /**
     * Reads the asset path (with the extension ext, when given) as text; "" when it is missing.
     */
    public static void readAssetFileContent(Context context, String path, String ext, IReadFileContent callback) {
        callback.onReadFileContent(getAssetsJson(TextUtils.isEmpty(ext) ? path : path + "." + ext));
    }

    /**
     * The text of an asset file, or "" when it cannot be read.
     */
    public static String getAssetsJson(String path) {
        try (InputStream in = PnApplication.mPnApplication.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            PnLog.e(TAG, "getAssetsJson(), cannot read " + path);
            return "";
        }
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenOrientation(Context context) {
        return isLandscape(context) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * The anti-addiction check runs for a signed-in player whom the server gave a status.
     */
    public static boolean isAntiaddiction() {
        return Api.isSigned() && !TextUtils.isEmpty(getAAStatus());
    }

    /**
     * The anti-addiction status the pages keep ("privateAntiAStatus"), "" when none.
     */
    public static String getAAStatus() {
        String status = PnApplication.tempCache.get("privateAntiAStatus");
        return status == null ? "" : status;
    }

    /**
     * Keeps the device id (Android id) and marks whether this device is new ("new": 1) or was
     * seen before (0), then hands the id on.
     */
    public static void initDeviceId(Context context, IDeviceIdListener listener) {
        String deviceId = getDeviceId();
        boolean isNew = TextUtils.isEmpty(deviceId);
        if (isNew) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getGuid();
            }
            PnSP.put("deviceId", deviceId);
        }
        PnSP.put("new", isNew ? 1 : 0);
        listener.onDeviceId(deviceId);
    }

    public static String getDeviceId() {
        return String.valueOf(PnSP.get("deviceId", ""));
    }

    public static String getOAID() {
        return String.valueOf(PnSP.get("oaid", ""));
    }

    public static boolean hasSimCard() {
        TelephonyManager manager = (TelephonyManager) PnApplication.mPnApplication.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getPackageName() {
        return PnApplication.mPnApplication.getPackageName();
    }

    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    /**
     * "wifi", "mobile", "other", or "none" when offline.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return String.valueOf(PnSP.get("langid", ""));
    }

    /**
     * The screen resolution, e.g. "1080x1920".
     */
    public static String getFbl() {
        DisplayMetrics metrics = PnApplication.mPnApplication.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getChannel() {
        return String.valueOf(PnSP.get("channel", ""));
    }

    public static String getAppKey() {
        return String.valueOf(PnSP.get("appkey", ""));
    }

    public static String getAppId() {
        return String.valueOf(PnSP.get("appid", ""));
    }

    public static String getFirebaseToken() {
        return String.valueOf(PnSP.get("firebaseToken", ""));
    }

    public static String getOneToken() {
        return String.valueOf(PnSP.get("oneToken", ""));
    }

    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Remembers the page a sign-in started from, so that it can be closed once a provider has
     * answered.
     */
    public static void addSignActivity(Activity activity) {
        signActivity = new WeakReference<>(activity);
    }

    public static void finishSignActivity() {
        Activity activity = signActivity == null ? null : signActivity.get();
        if (activity != null) {
            activity.finish();
        }
        signActivity = null;
    }

    /**
     * Those of the permissions that the manifest declares.
     */
    public static List<String> checkPermissions(Context context, String[] permissions) {
        List<String> declared = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> requested = info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
            for (String permission : permissions) {
                if (requested.contains(permission)) {
                    declared.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return declared;
    }

    /**
     * Drops the permissions granted at install (protection level normal), which need no request.
     */
    public static List<String> excludeNormalPermissions(List<String> permissions) {
        List<String> dangerous = new ArrayList<>();
        PackageManager manager = PnApplication.mPnApplication.getPackageManager();
        for (String permission : permissions) {
            try {
                PermissionInfo info = manager.getPermissionInfo(permission, 0);
                if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                PnLog.d(TAG, "excludeNormalPermissions(), unknown permission: " + permission);
            }
            dangerous.add(permission);
        }
        return dangerous;
    }

    /**
     * The authority of the app's FileProvider (manifest) that shares files with other apps.
     */
    public static String getFileproviderAuthorities() {
        return getPackageName() + ".fileprovider";
    }
}
