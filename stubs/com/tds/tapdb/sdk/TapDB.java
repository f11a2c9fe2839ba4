// Stand-in for the TapDB analytics SDK (com.tds.tapdb.sdk.TapDB); not TapDB's code.
// Its servers are out of reach: it keeps and logs what it is given, so that a run or a test can see it.
package com.tds.tapdb.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapDB {
    private static final String TAG = "TapDB";

    public static String host;
    public static String appId;
    public static String channel;
    public static String user;
    public static String name;
    public static String server;
    public static int level;
    /** The charges reported, in order: orderId, product, amount, currency, payment. */
    public static final List<List<Object>> charges = new ArrayList<>();

    public static void setHost(String customHost) {
        host = customHost;
        Log.i(TAG, "setHost " + customHost);
    }

    public static void init(Context context, String clientId, String appChannel, String gameVersion) {
        appId = clientId;
        channel = appChannel;
        Log.i(TAG, "init " + clientId + " channel " + appChannel + " version " + gameVersion);
    }

    public static void setUser(String userId) {
        user = userId;
        Log.i(TAG, "setUser " + userId);
    }

    public static void setName(String userName) {
        name = userName;
        Log.i(TAG, "setName " + userName);
    }

    public static void clearUser() {
        user = null;
        name = null;
        Log.i(TAG, "clearUser");
    }

    public static void setLevel(int userLevel) {
        level = userLevel;
        Log.i(TAG, "setLevel " + userLevel);
    }

    public static void setServer(String userServer) {
        server = userServer;
        Log.i(TAG, "setServer " + userServer);
    }

    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        charges.add(Arrays.asList(orderId, product, amount, currencyType, payment));
        Log.i(TAG, "onCharge " + charges.get(charges.size() - 1));
    }
}
