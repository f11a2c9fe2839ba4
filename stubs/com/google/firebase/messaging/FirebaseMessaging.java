// Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging.FirebaseMessaging), a push service; not Firebase's code.
// The token comes from a stand-in device registration: made once per process and kept.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            Log.i("FirebaseMessaging", "registered this device, token " + token);
        }
        Task<String> task = new Task<>();
        task.setResult(token);
        return task;
    }
}
