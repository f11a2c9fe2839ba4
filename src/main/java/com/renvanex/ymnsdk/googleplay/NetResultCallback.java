package com.renvanex.ymnsdk.googleplay;

import com.renvanex.ymnsdk.action.HttpHelper;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a report to the order server: onSuccess with the answer when the server accepted
 * it (HTTP 200 and {"code":0}), onFailure with the server's code, the HTTP status, or -1 when no
 * answer came.
 */
abstract class NetResultCallback {

    abstract void onSuccess(JSONObject responseBody);

    abstract void onFailure(int code, String msg);

    /** Turns the host's HTTP result into this callback's calls. */
    static HttpHelper.HttpWrapper createHttpWrapper(final NetResultCallback callback) {
        return new HttpHelper.HttpWrapper() {
            @Override
            public void onResult(int status, String body) {
                if (status != HttpURLConnection.HTTP_OK) {
                    callback.onFailure(status, body);
                    return;
                }
                JSONObject answer;
                try {
                    answer = new JSONObject(body);
                } catch (JSONException e) {
                    callback.onFailure(status, "bad answer: " + body);
                    return;
                }
                int code = answer.optInt("code", -1);
                if (code == 0) {
                    callback.onSuccess(answer);
                } else {
                    callback.onFailure(code, answer.optString("msg", body));
                }
            }
        };
    }
}
