/*
 * Static bridge between the Unity game and PnSDK, holding state that both directions share: the
 * activity, the SDK credentials, the current role's server, id, level and name, a login flag, and
 * a map from product id to game order id. init must run first, from MainActivity.onCreate, because
 * the other methods pass act to PnSDK and the order methods use the map that init creates. Role
 * data recorded by bugReport, userCenter, appReview or saveAccountData is later sent with each
 * payment. Results go back to Unity through callUnityFunc, which calls a method by name on one
 * fixed scene object.
 */
package sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.PnSDK;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sdkHelper {
    /**
     * Server id passed to PnSDK with each payment. It stays "none" until a role method records a
     * server.
     */
    public static String serId = "none";
    public static String Plat = "101";//渠道id
    public static String accountId = "";//玩家id
    public static int Level = 0;//玩家等级
    public static String accountName = "not logged in";//玩家名字
    static final String TAG = "SDK";
    public static Activity act;
    public static String appId = "YOUR_APP_ID";
    public static String appKey = "YOUR_APP_KEY";
    public static String channel = "android_earth";
    public static String langID = "tw";
    /**
     * MyBroadcastReceiver sets this from account notifications, and init and loginIn clear it.
     * loginOut and loginChange call signOut only while it is true.
     */
    public static Boolean isLogined = false;
    /**
     * Maps product id to game order id, with one entry per product, so a newer order for the same
     * product replaces the older one. It is null until init runs.
     */
    public static Map extraMapOrder = null;

    public static void init(Activity activity) {
        Log.d(TAG, "init");
        act = activity;
        PnSDK.startWithAppID(act, appId, appKey, channel, langID);
        isLogined = false;
        extraMapOrder = new HashMap();
    }

    /**
     * Unity GameObject that receives every callUnityFunc message.
     */
    static String gameObjectName = "SdkHelperObject";

    public static void loginIn() {
        Log.d(TAG, "loginIn");
        // Any current account is signed out first. The flag is then cleared before signIn, so it
        // turns true again only when the passport broadcast reports an account.
        loginOut();
        isLogined = false;
        PnSDK.signIn(act);
    }

    public static void loginOut() {
        Log.d(TAG, "loginOut");
        if (isLogined) {
            PnSDK.signOut(act);
        }
    }

    public static void loginChange() {
        // Unlike loginIn, this leaves isLogined as it is until the passport broadcast updates it.
        if (isLogined) {
            PnSDK.signOut(act);
        }
        Log.d(TAG, "loginChange=");
        PnSDK.signIn(act);
    }


    public static void bugReport(String server, String pid, String pname, int lv, String vip) {
        Map extraMaps = new HashMap();
        extraMaps.put("roleid", pid);
        extraMaps.put("level", lv);

        Log.d(TAG, "bugReport=");
        // Each role method records server, role id, level and name in the static fields, which
        // payWithProductID reads later. Role id and level also go to PnSDK in the extra map.
        sdkHelper.serId = server;
        sdkHelper.accountId = pid;
        sdkHelper.Level = lv;
        sdkHelper.accountName = pname;
        PnSDK.bugReport(act, server, pname, vip, extraMaps);

    }

    public static void userCenter(String server, String pid, String pname, int lv, String vip) {
        Map extraMaps = new HashMap();
        extraMaps.put("roleid", pid);
        extraMaps.put("level", lv);
        Log.d(TAG, "userCenter=");
        sdkHelper.serId = server;
        sdkHelper.accountId = pid;
        sdkHelper.Level = lv;
        sdkHelper.accountName = pname;
        PnSDK.userCenter(act, server, pname, vip, extraMaps);

    }

    /**
     * Records the role fields only and makes no PnSDK call.
     */
    public static void saveAccountData(String server, String pid, String pname, int lv, String vip) {
        Log.d(TAG, "saveAccountData=");
        sdkHelper.serId = server;
        sdkHelper.accountId = pid;
        sdkHelper.Level = lv;
        sdkHelper.accountName = pname;
    }

    public static void evtTrack(String evtParams) {
        Log.d(TAG, "evtTrack=" + evtParams);
        PnSDK.evtTrack(act, evtParams);
    }

    public static void appReview(String server, String pid, String pname, int lv, String vip) {
        Map extraMaps = new HashMap();
        extraMaps.put("roleid", pid);
        extraMaps.put("level", lv);
        Log.d(TAG, "appReview");
        sdkHelper.serId = server;
        sdkHelper.accountId = pid;
        sdkHelper.Level = lv;
        sdkHelper.accountName = pname;
        PnSDK.appReview(act, server, pname, vip, extraMaps);

    }

    public static void queryWithProducts(String Info) {
        // The product ids queried are this fixed list.
        List<String> iaps = new ArrayList<>();
        iaps.add("earth_diamond_1");
        iaps.add("earth_diamond_2");
        iaps.add("earth_diamond_3");
        iaps.add("earth_diamond_4");
        iaps.add("earth_diamond_5");
        iaps.add("earth_diamond_6");
        iaps.add("earth_weeksell");
        iaps.add("earth_monthsell");
        iaps.add("earth_privilege_7");
        iaps.add("earth_privilege_30");
        iaps.add("earth_gift_1");
        iaps.add("earth_gift_2");
        iaps.add("earth_gift_3");
        iaps.add("earth_gift_4");
        iaps.add("earth_gift_5");
        iaps.add("earth_gift_6");
        iaps.add("earth_gift_7");
        iaps.add("earth_gift_8");
        iaps.add("earth_gift_9");
        iaps.add("earth_gift_10");
        iaps.add("earth_gift_11");
        iaps.add("earth_gift_12");

        Log.d(TAG, "queryWithProducts=");
        PnSDK.queryWithProducts(act, iaps, new ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                // A null response sends nothing to Unity.
                if (skuDetailsList == null) return;
                Log.d(TAG, "queryWithProducts=222");
                JSONObject json = new JSONObject();
                // json accumulates across the loop and is sent after each product. With three
                // products Unity gets three calls, and the last one holds all three entries keyed
                // by product id.
                for (SkuDetails detail : skuDetailsList) {
                    String id = detail.getSku();
                    String displayPrice = PnSDK.formatPrice(detail);
                    String price = detail.getPrice();
                    // Micros are the price times 1,000,000, e.g. 1.99 becomes 1990000.
                    long priceAmount = detail.getPriceAmountMicros();
                    String priceCurrencyCode = detail.getPriceCurrencyCode();

                    // Currency.getInstance throws IllegalArgumentException for a code that is not
                    // an ISO 4217 code. The symbol is only logged.
                    String currencySymbol = Currency.getInstance(priceCurrencyCode).getSymbol();

                    Log.d(TAG, "queryWithProducts=back==id=" + id + "|displayPrice=" + displayPrice + "|price=" + price
                            + "|pp=" + priceAmount + "|priceCurrencyCode=" + priceCurrencyCode + "|currencySymbol=" + currencySymbol);

                    JSONObject paramObj = new JSONObject();
                    try {
                        // Each entry has the form {"price": formatted text, "priceAmount": micros,
                        // "currencyCode": code}.
                        paramObj.put("price", displayPrice);
                        paramObj.put("priceAmount", priceAmount);
                        paramObj.put("currencyCode", priceCurrencyCode);
                        json.put(id, paramObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "QueryWithProductsBack=|json.toString()=" + json.toString());
                    sdkHelper.callUnityFunc("QueryWithProductsBack", json.toString());
                }
            }
        });
    }

    /**
     * 统一调用unity的接口，请勿修改
     */
    public static void callUnityFunc(String funcName, String paramStr) {
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.e(TAG, "gameObject is null, please set gameObject first");
            return;
        }
        Log.d(TAG, "callUnityFunc: funcName " + funcName + "\tparamStr " + paramStr);
        // Calls the named method on the GameObject with the single string argument; callers pass
        // "" when there is no payload.
        UnityPlayer.UnitySendMessage(gameObjectName, funcName, paramStr);
    }


    /**
     * Starts a purchase using the last recorded role and server. The game's order id goes to PnSDK
     * as {"cp_order_id": orderID}.
     */
    public static void payWithProductID(String productID, String orderID) {
        Map extraMaps = new HashMap();
        extraMaps.put("roleid", sdkHelper.accountId);
        extraMaps.put("level", sdkHelper.Level);

        Log.d(TAG, "payWithProductID=" + productID + "|tip=" + orderID);
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("cp_order_id",orderID);
        } catch (Exception e){
            e.printStackTrace();
        }

        Log.d(TAG, "payWithProductID=" + productID + "|json.toString()=" + paramObj.toString());

        PnSDK.payWithProductID(act, productID, sdkHelper.serId, paramObj.toString(), extraMaps);
        if(extraMapOrder.containsKey(productID)){
            extraMapOrder.remove(productID);
        }
        // Records the order for this product so that a later PnSDKRequestPaymentNotification for
        // it finds the order id through getOrderId.
        extraMapOrder.put(productID, orderID);
    }

    /**
     * Returns "" rather than null when no order is recorded for the product.
     */
    public static String getOrderId(String productID){
        if(extraMapOrder.containsKey(productID)){
            return  (String)extraMapOrder.get(productID);
        }else{
            return "";
        }
    }

    /**
     * info is a JSON array such as [{"orderId":"o1","productId":"p1"}], and each pair is stored in
     * extraMapOrder, replacing any earlier order for that product. A missing key throws
     * JSONException and a non-string value throws ClassCastException, both before PnSDK is called.
     */
    public static void queryPendingTransaction(String info) throws JSONException {
        Log.d(TAG, "queryPendingTransaction=info="+info);
        if(info!=null && info.length()>0) {
            JSONArray jsonArray = new JSONArray(info);
            if(jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object=jsonArray.getJSONObject(i);
                    String orderId = (String) object.get("orderId");
                    String productId = (String) object.get("productId");
                    Log.d(TAG, "queryPendingTransaction==orderId=" + orderId + "|productId=" + productId);
                    if(extraMapOrder.containsKey(productId)){
                        extraMapOrder.remove(productId);
                    }
                    extraMapOrder.put(productId, orderId);
                }
            }
        }
        // Runs even when info is null or empty; in that case only the map update is skipped.
        PnSDK.queryPendingTransaction(act);
    }

}
