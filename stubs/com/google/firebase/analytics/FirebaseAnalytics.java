// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics); not Firebase's code.
// Google's servers are out of reach: it keeps and logs the events it is given, so that a run or a test can see them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** The events logged, in order: name and parameters (null when none were given). */
    public static final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    public static class Event {
        public static final String LEVEL_UP = "level_up";
        public static final String VIEW_ITEM_LIST = "view_item_list";
        public static final String SEARCH = "search";
        public static final String SELECT_PROMOTION = "select_promotion";
        public static final String POST_SCORE = "post_score";
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String VIEW_ITEM = "view_item";
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    }

    public static class Param {
        public static final String LEVEL = "level";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new AbstractMap.SimpleEntry<>(name, params == null ? null : new Bundle(params)));
        Log.i(TAG, "logEvent " + name + " " + params);
    }
}
