/*
 * Relays the SDK's broadcasts to the Unity game. A passport notification reads the account map
 * from PnSDK and either reports a logout or sends the uid and session token. A payment
 * notification reports success with its product, order, transaction and nonce, or failure when the
 * product id is empty. A payment request looks up the order id that sdkHelper stored for the
 * product and starts that purchase. The receiver also sets sdkHelper.isLogined, which sdkHelper's
 * login methods read.
 */
package sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pn.sdk.PnSDK;

import java.util.Map;

import org.json.JSONObject;

public class MyBroadcastReceiver extends BroadcastReceiver {
    final String TAG = "MyBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "PnSDKPassportNotification")) {
            Log.v(TAG,"游戏接收到广播：PnSDKPassportNotification");
            Map<String, Object> mapInfo = PnSDK.getAccountInfo();
            // A null map means no account is signed in. Clearing isLogined here makes a later
            // sdkHelper.loginOut skip signOut.
            if (mapInfo == null){
                Log.d(TAG, "游戏接收到PnSDKPassportNotification广播，账户没登录不向下执行代码");
                sdkHelper.callUnityFunc("logOutBack","");
                sdkHelper.isLogined = false;
                return;
            }
            sdkHelper.isLogined = true;
            String uid = (String) mapInfo.get("uid");
            String jwt = (String) mapInfo.get("jwt");
            // The (int) cast on an Object casts to Integer and then unboxes it, so a missing "age"
            // or "guest" key throws NullPointerException here.
            int age = (int)mapInfo.get("age");
            String idMD5 = (String)mapInfo.get("idmd5");
            String aastatus = (String)mapInfo.get("aa-status");
            int guest = (int)mapInfo.get("guest");
            Log.d(TAG, "PnAccountInfo ,uid: " + uid);

            // Unity's loginBack receives {"uid": ..., "session": ...}, with the jwt stored under
            // "session".
            JSONObject json = new JSONObject();
            try {
                json.put("uid",uid);
                json.put("session",jwt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            sdkHelper.callUnityFunc("loginBack", json.toString());
        }else if (TextUtils.equals(action, "PnSDKPaymentNotification")){
            Log.v(TAG,"游戏接收到广播：PnSDKPaymentNotification");
            String productid = intent.getStringExtra("productid");
            String nonce = intent.getStringExtra("nonce");
            String orderid = intent.getStringExtra("orderid");
            String transactionid = intent.getStringExtra("transactionid");

            // Only productid decides between success and failure. Null orderid, transactionid or
            // nonce values are left out of the JSON, because put with null removes the key.
            if (TextUtils.isEmpty(productid)) {
                Log.d(TAG,"游戏广播接收，充值失败，productid is empty!");
                sdkHelper.callUnityFunc("payFailBack","");
            } else {
                Log.d(TAG,"游戏广播接收，充值成功 " + productid);
                JSONObject json = new JSONObject();
                try {
                    json.put("productid",productid);
                    json.put("orderid",orderid);
                    json.put("transactionid",transactionid);
                    json.put("nonce",nonce);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sdkHelper.callUnityFunc("paySucBack",json.toString());

            }
        }else if (TextUtils.equals(action, "PnSDKRequestPaymentNotification")) {
            Log.v(TAG, "游戏接收到广播：PnSDKRequestPaymentNotification");
            String productID = intent.getStringExtra("productid");
            // This is the order id recorded by the last payWithProductID or
            // queryPendingTransaction for this product, or "" if none was recorded.
            String orderId =sdkHelper.getOrderId(productID);

            Log.d(TAG, "需要发起购买的产品项ID: " + productID);
            sdkHelper.payWithProductID(productID,orderId);
        }
    }
}
