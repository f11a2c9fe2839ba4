/*
 * Builds and sends the server request that reports a purchase: getReqData wraps the purchase JSON
 * and its signature with the app id, channel, plugin id and name and the sub-order id, and request
 * posts that body with HttpHelper and passes the result to the callback.
 */
package com.renvanex.ymnsdk.googleplay;

import com.renvanex.platform.executor.AppConfig;
import com.renvanex.ymnsdk.action.HttpHelper;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.util.Logger;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyPayResultAction {
    /**
     * If the body cannot be built, the callback fails at once with code 0 and no HTTP call is
     * made.
     */
    public static void request(YmnPluginWrapper plugin, String subOrder, String requestUrl, JSONObject data, String signature, NetResultCallback callback) {
        JSONObject content = getReqData(plugin, subOrder, data, signature);
        if (content == null) {
            callback.onFailure(0, "请求数据异常");
            return;
        }

        HttpHelper helper = new HttpHelper(plugin.getContext());
        helper.setMethod(HttpHelper.POST);
        // The JSON body is URL-encoded before it is posted.
        helper.createHttpRequest(requestUrl, URLEncoder.encode(content.toString()), NetResultCallback.createHttpWrapper(callback));

        Logger.d("Url : " + requestUrl);
        Logger.d("Content: " + content.toString());
    }

    private static JSONObject getReqData(YmnPluginWrapper plugin, String subOrder, JSONObject data, String signature) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("appid", AppConfig.getSdkAppId());
            json.put("channel", AppConfig.getChannelId());
            json.put("platform_id", plugin.getPluginId());
            json.put("platform_name", plugin.getPluginName());

            json.put("sub_order", subOrder);
            json.put("data", data);
            json.put("Signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

}
