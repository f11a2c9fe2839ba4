// Stand-in for Play in-app review (com.google.android.play.core.review.ReviewManager), a store service; not Google's code.
// A review flow is granted and, launched, completes; as with the store, whether the user rated is not reported.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static final String TAG = "ReviewManager";

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i(TAG, "requestReviewFlow");
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i(TAG, "launchReviewFlow over " + activity);
        return new Task<Void>(null);
    }
}
