// Stand-in for Facebook's CallbackManager (com.facebook); not Facebook's code.
// It hands an activity result for a Facebook request code to the callback registered for it.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
