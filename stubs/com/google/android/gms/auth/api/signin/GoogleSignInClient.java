// Stand-in for Google sign-in's client (com.google.android.gms.auth.api.signin); not Google's code.
// Its sign-in Intent opens Google's account chooser (package com.google.android.gms).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = options;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.email)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /**
     * Here sign-out succeeds at once and clears nothing; Google's sign-out forgets the chosen
     * account, so the next sign-in asks again.
     */
    public Task<Void> signOut() {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
