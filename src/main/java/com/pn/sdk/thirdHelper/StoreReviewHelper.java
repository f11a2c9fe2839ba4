/*
 * Sends the user to rate the app on Google Play in one of two ways. goStoreReview opens the Play
 * Store listing. openStoreReview runs Play Core's in-app review flow. Both log the Facebook rated
 * event before anything is shown, so the event is recorded even if no review screen appears.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;

public class StoreReviewHelper {

    private static final String TAG = "PnSDK StoreReviewHelper";

    private static void goStoreReview(Activity activity) {
        // The package name comes from the application object, so PnApplication.mPnApplication must
        // already be set.
        final String appPackageName = PnApplication.mPnApplication.getPackageName();
        final String marketUrl = "market://details?id=" + appPackageName;
        try {
            FacebookHelper.getInstance().appEventNameRated();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Starts Google Play's in-app review flow. If requesting ReviewInfo fails, nothing is shown
     * and no error reaches the caller. The Facebook rated event is logged first, as in goStoreReview.
     */
    public static void openStoreReview(final Activity activity){
        FacebookHelper.getInstance().appEventNameRated();
        // The manager is built from the application context. The activity is needed only to launch
        // the flow.
        final ReviewManager manager = ReviewManagerFactory.create(PnApplication.mPnApplication);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // When the flow task has finished, the translated STOREVIEW_ALERT
                            // message is shown. The task result does not say whether the user
                            // actually left a rating.
                            if (task.isSuccessful() || task.isComplete()) {
                                PnLog.d(TAG, "评分结束");
                                PnMessage.showMessageTranslate("STOREVIEW_ALERT");
                            } else {
                                // There was some problem, log or handle the error code.
                                if (task.getException() != null) {
                                    // The exception text is logged and also shown to the user as a
                                    // message.
                                    PnLog.e(TAG, "评分异常：" + task.getException().toString());
                                    PnMessage.showMessage(task.getException().getMessage());
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
