// Stand-in for Play in-app review's entry point (com.google.android.play.core.review.ReviewManagerFactory); not Google's code.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
