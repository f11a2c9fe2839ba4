// Stand-in for Facebook's CallbackManager implementation (com.facebook.internal); not Facebook's code.
// The login and share dialogs are started for result with the request codes of RequestCodeOffset;
// a dialog that failed answers with EXTRA_ERROR holding the message.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    public static final String EXTRA_ERROR = "error";

    public enum RequestCodeOffset {
        Login,
        Share;

        public int toRequestCode() {
            return 0xFB00 + ordinal();
        }
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
