/*
 * Builds the Bundles that open the SDK's HTML pages. Most methods read Intent extras, pack them
 * into a JSON string stored under "result", and pair it with a fixed asset page under "url". Some
 * also set an "openBilling" flag or a "type". The permission builder first filters the requested
 * names with parsePermissionsName. It then turns the names into comma-joined strings with the
 * Permission helpers and listToString/arrayToString, so the page gets plain strings rather than
 * JSON arrays. getOpenUrlParams passes a caller-given url through unchanged.
 */
package com.pn.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.permissions.baselibrary.runtime.Permission;
import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PnFragmentParamsHelper {
    private static final String TAG = "PnSDK PnFragmentParamsHelper";

    /**
     * Needs no input and carries no result payload: only the fixed main page url and the type
     * "main".
     */
    public static Bundle getMainParams(){
        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/main.html");
        bundle.putString("type", "main");
        return bundle;
    }


    //params: {"provider": "", "openid":"", "extra":""}
    public static Bundle getRequestLoginParams(Intent intent){
        // A missing extra comes back as null, and JSONObject.put with a null value drops that key,
        // so an absent provider yields a result without a provider field.
        String strParams = "";
        String provider = intent.getStringExtra("provider");
        String openid = intent.getStringExtra("openid");
        String extra = intent.getStringExtra("extra");

        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("provider", provider);
            paramsObj.put("openid", openid);
            paramsObj.put("extra", extra);
            strParams = paramsObj.toString();
            PnLog.d(TAG, "getRequestLoginParams params: " + strParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/android_provider.html");
        bundle.putString("result", strParams);
        bundle.putBoolean("openBilling", false);
        bundle.putString("type", "requestLogin");
        return bundle;
    }

    //params: {"target": "", "request": {"srvid": "", "nickname":"", "version":""}}
    public static Bundle getNavigateParams(Intent intent){
        // The "type" extra becomes the top-level target and the other three values are nested
        // under request, e.g. type "x" and srvid "1" give
        // {"target":"x","request":{"srvid":"1",...}}.
        String navType = intent.getStringExtra("type");
        String srvid = intent.getStringExtra("srvid");
        String nickname = intent.getStringExtra("nickname");
        String version = intent.getStringExtra("version");
        intent.getStringExtra("extra");

        String strParams = "";
        JSONObject srvidJson = new JSONObject();
        try {
            srvidJson.put("srvid", srvid);
            srvidJson.put("nickname", nickname);
            srvidJson.put("version", version);

            JSONObject paramsObj = new JSONObject();
            paramsObj.put("target", navType);
            paramsObj.put("request", srvidJson);
            strParams = paramsObj.toString();
            PnLog.d(TAG, "getNavigateParams，params: " + strParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/navigate.html");
        bundle.putString("result", strParams);
        return bundle;
    }

    //params: {"target": "", "request": {"name": ""}}, extra {"key": "value"} entries are added to request
    public static Bundle getServiceParams(Intent intent){
        String navType = intent.getStringExtra("type");
        String serviceName = intent.getStringExtra("name");
        String extra = intent.getStringExtra("extra");

        String strParams = "";
        JSONObject nameJObj = new JSONObject();
        try {
            nameJObj.put("name", serviceName);

            // extra must be a JSON object string. Each value is read with getString, so numbers
            // come through as strings, and a key already present such as name is overwritten. For
            // example, name "shop" with extra {"name":"vip","lv":3} yields request
            // {"name":"vip","lv":"3"}. Extra text that is not an object throws, and the result is
            // left empty.
            if(!TextUtils.isEmpty(extra)){
                JSONObject extraJObj = new JSONObject(extra);
                Iterator<String> keys = extraJObj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    String value = extraJObj.getString(key);
                    nameJObj.put(key, value);
                    PnLog.d(TAG, "extra key: " + key +" value: " + value);
                }
            }

            JSONObject paramsObj = new JSONObject();
            paramsObj.put("target", navType);
            paramsObj.put("request", nameJObj);
            strParams = paramsObj.toString();
            PnLog.d(TAG, "getServiceParams，params: " + strParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/navigate.html");
        bundle.putString("result", strParams);
        bundle.putBoolean("openBilling", false);
        return bundle;
    }



    /**
     * The SMS and email builders wrap only the extra string under an "extra" key and differ just
     * in the page url.
     */
    public static Bundle getRequestSmsLoginParams(Intent intent){
        String extra = intent.getStringExtra("extra");

        String strParams = "";
        JSONObject smsJObj = new JSONObject();
        try {
            smsJObj.put("extra", extra);
            strParams = smsJObj.toString();
            PnLog.d(TAG, "getRequestSmsLoginParams params: " + strParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/sms.html");
        bundle.putString("result", strParams);
        bundle.putBoolean("openBilling", false);
        return bundle;
    }


    public static Bundle getRequestEmailLoginParams(Intent intent){
        String extra = intent.getStringExtra("extra");

        String strParams = "";
        JSONObject emailJObj = new JSONObject();
        try {
            emailJObj.put("extra", extra);
            strParams = emailJObj.toString();
            PnLog.d(TAG, "getRequestEmailLoginParams params: " + strParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/email.html");
        bundle.putString("result", strParams);
        bundle.putBoolean("openBilling", false);
        return bundle;
    }


    public static Bundle getRequestPermissionParams(Intent intent){

        // isNecessary defaults to false when the extra is absent and stays a JSON boolean in the
        // result.
        String[] permissions = intent.getStringArrayExtra("permissionsName");
        boolean isNecessary = intent.getBooleanExtra("isNecessary", false);

        String[] parsedPermissions = parsePermissionsName(permissions);

        String strParams = "";
        JSONObject permissionJObj = new JSONObject();
        try {
            // All three permission fields are comma-joined strings built from the same filtered
            // list, not JSON arrays.
            permissionJObj.put("permissionsName", arrayToString(parsedPermissions));
            permissionJObj.put("permissionsText", getPermissionsText(parsedPermissions));
            permissionJObj.put("permissionsKey", getPermissionsKey(parsedPermissions));
            permissionJObj.put("isNecessary", isNecessary);
            strParams = permissionJObj.toString();
            PnLog.d(TAG, "getRequestPermissionParams, params: " + strParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/permission.html");
        bundle.putString("result", strParams);
        bundle.putBoolean("openBilling", false);
        return bundle;
    }

    public static Bundle getOpenUrlParams(Intent intent){
        // The url comes straight from the openUrl extra instead of a bundled asset page, and no
        // result payload is set.
        String openUrl = intent.getStringExtra("openUrl");

        Bundle bundle = new Bundle();
        bundle.putString("url", openUrl);
        return bundle;
    }

    //params: {"srvid":"", "nickname":"", "version":""}, extra {"key": "value"} entries are added
    public static Bundle getAppReviewParams(Intent intent){
        String srvid = intent.getStringExtra("srvid");
        String nickname = intent.getStringExtra("nickname");
        String version = intent.getStringExtra("version");
        String extra = intent.getStringExtra("extra");

        String strParams = "";
        JSONObject reviewObj = new JSONObject();
        try {
            reviewObj.put("srvid", srvid);
            reviewObj.put("nickname", nickname);
            reviewObj.put("version", version);

            if(!TextUtils.isEmpty(extra)){
                JSONObject extraJObj = new JSONObject(extra);
                Iterator<String> keys = extraJObj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    String value = extraJObj.getString(key);
                    reviewObj.put(key, value);
                    PnLog.d(TAG, "extra key: " + key +" value: " + value);
                }
            }
            strParams = reviewObj.toString();
            PnLog.d(TAG, "getAppReviewParams params: " + strParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/storereview.html");
        bundle.putString("result", strParams);
        bundle.putBoolean("openBilling", false);
        return bundle;
    }

    //params: {"product":"", "srvid":"", "nonce":"", "paytype":"", "extra":""}
    public static Bundle getPaymentParams(Intent intent){
        String product = intent.getStringExtra("product");
        // The srvid and nonce extras are held in locals named roleid and transno but are written
        // back under their extra names.
        String roleid = intent.getStringExtra("srvid");
        String transno = intent.getStringExtra("nonce");
        String extra = intent.getStringExtra("extra");

        String strParams = "";
        JSONObject payJObj = new JSONObject();
        try {
            payJObj.put("product", product);
            payJObj.put("srvid", roleid);
            payJObj.put("nonce", transno);

            // paytype is the only field computed here rather than copied; it is one of two fixed
            // literals, chosen by HuaweiHelper.isHarmonyOS().
            if(HuaweiHelper.isHarmonyOS()) {
                payJObj.put("paytype", "huawei");
            } else {
                payJObj.put("paytype", "google");
            }

            payJObj.put("extra", extra);
            strParams = payJObj.toString();
            PnLog.d(TAG, "getPaymentParams params: " + strParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/delivery.html");
        bundle.putString("result", strParams);
        return bundle;
    }


    ///////////////////////////////////////permission name utils///////////////////////////////////////

    //drops READ_EXTERNAL_STORAGE when WRITE_EXTERNAL_STORAGE is also requested
    private static String[] parsePermissionsName(String[] permissionNames){

        for(int i = 0; i < permissionNames.length; i++){
            PnLog.d(TAG, "before权限名称" + i + "：" + permissionNames[i]);
        }

        // Copies the array into a mutable list so entries can be removed; an empty array gives an
        // empty result.
        List<String> permissionList = new ArrayList<String>();
        if(permissionNames.length > 0){
            for(int i =0; i < permissionNames.length; i++){
                permissionList.add(permissionNames[i]);
            }
        }

        // When an original entry equals WRITE_EXTERNAL_STORAGE, the first READ_EXTERNAL_STORAGE in
        // the list is removed, and order is otherwise kept. For example, [READ, CAMERA, WRITE]
        // becomes [CAMERA, WRITE]: at i=2 WRITE matches, READ is removed, and the list shrinks to
        // two entries, ending the loop.
        for(int i = 0; i < permissionList.size(); i++){
            if(TextUtils.equals(permissionNames[i], "android.permission.WRITE_EXTERNAL_STORAGE") &&
                    permissionList.contains("android.permission.READ_EXTERNAL_STORAGE")){
                permissionList.remove("android.permission.READ_EXTERNAL_STORAGE");
            }
        }

        String[] parsePermissions = permissionList.toArray(new String[permissionList.size()]);

        for(int i = 0; i < parsePermissions.length; i++){
            PnLog.d(TAG, "after权限名称" + i + "：" + parsePermissions[i]);
        }

        return parsePermissions;
    }

    /**
     * Mapping names to display strings is left to Permission.showTextKey; this method only joins
     * the list.
     */
    private static String getPermissionsText(String[] permissions){
        List<String> textList = Permission.showTextKey(permissions);
        String strList = listToString(textList);
        PnLog.d(TAG, "permissionsText: " + strList);
        return strList;
    }

    /**
     * Same joining, applied to the keys produced by Permission.transformTextKey.
     */
    private static String getPermissionsKey(String[] permissions){
        List<String> keyList = Permission.transformTextKey(permissions);
        String strKey = listToString(keyList);
        PnLog.d(TAG, "permissionsKey: " + strKey);
        return strKey;
    }

    /**
     * Returns "null" for a null array, "" for an empty one, and otherwise the elements joined by
     * commas with no spaces. The loop has no exit condition and ends only through the return at
     * the last index. For example, {"a","b"} gives "a,b".
     */
    private static String arrayToString(String[] arrays){
        if(arrays == null){
            return "null";
        }
        int length = arrays.length - 1;
        if(length == -1){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; ;i++){
            sb.append(arrays[i]);
            if(i == length){
                return sb.toString();
            }
            sb.append(",");
        }
    }

    /**
     * Same output rules as arrayToString, applied to a List.
     */
    private static String listToString(List<String> list){
        if(list == null){
            return "null";
        }
        int length = list.size() - 1;
        if(length == -1){
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for(int i = 0; ;i++){
            sb.append(list.get(i));
            if(i == length){
                return sb.toString();
            }
            sb.append(",");
        }
    }
}
