// Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent); not Tencent's code.
// login starts QQ's authorisation (package com.tencent.mobileqq, ACTION_AUTHORIZE) for
// Constants.REQUEST_LOGIN. QQ is the user's side: it answers with RESULT_OK and EXTRA_RESPONSE, the
// JSON of the authorisation (ret, openid, access_token, ...); anything else is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_AUTHORIZE = "com.tencent.tauth.AUTHORIZE";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_RESPONSE = "response";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        Log.d("Tencent", "permission granted " + granted + " on " + model);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public int login(Activity activity, IUiListener listener, Map<String, Object> options) {
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(QQ_PACKAGE).putExtra(EXTRA_APP_ID, appId);
        for (Map.Entry<String, Object> option : options.entrySet()) {
            intent.putExtra(option.getKey(), String.valueOf(option.getValue()));
        }
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        return 0;
    }

    /** The stand-in keeps no session, so there is nothing to forget. */
    public void logout(Context context) {
        Log.d("Tencent", "logout " + appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, "invalid response", response));
            return true;
        }
        listener.onComplete(json);
        return true;
    }
}
