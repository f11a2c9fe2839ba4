// Stand-in for Play in-app review's ticket for one review flow (com.google.android.play.core.review.ReviewInfo); not Google's code.
package com.google.android.play.core.review;

public class ReviewInfo {
}
