// Stand-in for the plug-in host's analytics (com.renvanex.datafun.Datafun); not the host's code.
// Records each event in logcat.
package com.renvanex.datafun;

import android.util.Log;

public class Datafun {
    public static void onEvent(String eventId, String value) {
        Log.i("Datafun", "event " + eventId + " = " + value);
    }
}
