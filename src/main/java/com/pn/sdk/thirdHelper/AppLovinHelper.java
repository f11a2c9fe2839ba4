/*
 * Wraps AppLovin MAX rewarded video for the SDK. A singleton initializes AppLovinSdk with a key
 * read from string resources, and once the SDK reports ready it creates and loads a rewarded ad
 * for the configured unit id. The same object is the ad's listener, so start, completion, reward
 * and failure to show each become a broadcast of one shared "PnSDKAdRewardsNotification" Intent
 * whose "status" extra carries the event. Callers obtain the helper through getInstance and later
 * call showAd. Load failures retry after growing delays, and hiding an ad or failing to display it
 * starts the next load.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.tds.tapdb.sdk.TapDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AppLovinHelper implements MaxRewardedAdListener {

    private static final String TAG = "PnSDK" + " AppLovinHelper";
    private static AppLovinHelper instance = null;
    private final String STATUS_CANCEL = "cancel";
    private final String STATUS_START = "start";
    private final String STATUS_COMPLETE = "complete";
    private final String STATUS_REWARD = "reward";
    /**
     * One Intent is reused for every broadcast, so each send overwrites "status" on the same
     * object rather than building a new Intent.
     */
    private Intent intent = new Intent("PnSDKAdRewardsNotification");
    /**
     * Static and set only after SDK initialization succeeds with a non-empty unit id; getInstance
     * uses it to decide whether setup finished.
     */
    private static MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures to size the reload delay; a successful load resets it to
     * zero.
     */
    private int retryAttempt;

    private AppLovinHelper(Activity activity) {
        PnLog.v(TAG, "AppLovinHelper");
        initializeSdk(activity);
    }

    /**
     * If rewardedAd is still null, because the key or unit id was empty or initialization has not
     * finished, the cached instance is dropped and a new one runs initializeSdk again. Once an ad
     * exists, the same instance is returned on every call.
     */
    public static AppLovinHelper getInstance(Activity activity) {
        if (rewardedAd == null) {
            instance = null;
        }
        if (instance != null) {
            return instance;
        }
        instance = new AppLovinHelper(activity);
        return instance;
    }

    private void initializeSdk(final Activity activity) {
        PnLog.d(TAG, "initializeSdk()");

        // An empty key skips initialization entirely, so rewardedAd stays null and showAd will
        // report cancel.
        String sdkKey = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("pn_applovin_sdk_key", "string"));
        if (TextUtils.isEmpty(sdkKey)) {
            PnLog.d(TAG, "appLovinKey is empty,Do not initialize AppLovinSdk.");
            return;
        }
        try {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    PnLog.d(TAG, "AppLovinSdk Initialized");
                    // Ad creation waits for this callback, so no ad is requested before the SDK is
                    // initialized.
                    createRewardedAd(activity);
                }
            });
        } catch (Exception e) {
            PnLog.e(TAG, "检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }
    }


    private void createRewardedAd(Activity activity) {
        PnLog.d(TAG, "createRewardedAd");
        String adUnitId = PnConfigParameterUtil.getConfig("applovin_unit_id");
        if (TextUtils.isEmpty(adUnitId)) {
            PnLog.e(TAG, "adUnitId is empty!");
            return;
        } else {
            PnLog.v(TAG, "adUnitId: " + adUnitId);
        }
        // Registering this helper as the listener before loadAd means the load result reaches
        // onAdLoaded or onAdLoadFailed.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }


    public void showAd() {
        try {
            if (rewardedAd != null && rewardedAd.isReady()) {
                PnLog.d(TAG, "showAd");
                rewardedAd.showAd();
            } else {
                PnLog.d(TAG, "rewardedAd not Ready,send cancle");
                intent.putExtra("status", STATUS_CANCEL);
                PnApplication.mPnApplication.sendBroadcast(intent);
            }
        } catch (Exception e) {
            PnLog.e(TAG, "showAd(),检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }
    }


    public void showDebugAd(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }


    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        PnLog.d(TAG, "onRewardedVideoStarted,send start.");
        intent.putExtra("status", STATUS_START);
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        PnLog.d(TAG, "onRewardedVideoCompleted,send complete.");
        intent.putExtra("status", STATUS_COMPLETE);
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        PnLog.d(TAG, "onUserRewarded,send reward.");
        String needTapdb = PnConfigParameterUtil.getConfig("applovin_tapdb");
        String tapdbData = PnConfigParameterUtil.getConfig("tapdb");
        // Charge tracking runs unless "applovin_tapdb" is exactly "false", and only when "tapdb"
        // config is non-empty; a missing "applovin_tapdb" counts as enabled.
        if (!TextUtils.equals(needTapdb, "false") && !TextUtils.isEmpty(tapdbData)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String timeStr = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            PnLog.d(TAG, "timeStr:" + timeStr);

            // d1 lies in [1, 10), so randomNum lies in [100000, 999999] and always has six digits.
            // The order id is therefore the 17-digit timestamp followed by six digits, 23
            // characters in all.
            double d1 = Math.random() * 9 + 1;
            int randomNum = (int) (d1 * 100000);
            PnLog.d(TAG, "randomNum:" + randomNum);
            String orderId = timeStr + randomNum;
            PnLog.d(TAG, "orderId : " + orderId);

            TapDB.onCharge(orderId, "iap_applovin_reward", 10L, "USD", "applovin");
        }
        PnLog.d(TAG, "Rewarded user: " + maxReward.getAmount() + " " + maxReward.getLabel());
        intent.putExtra("status", STATUS_REWARD);
        intent.putExtra("label", maxReward.getLabel());
        intent.putExtra("amount", maxReward.getAmount());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        PnLog.d(TAG, "onAdLoaded.");
        retryAttempt = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        PnLog.d(TAG, "onAdDisplayed.");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        PnLog.d(TAG, "onAdHidden.");
        // Reloads right after the ad closes, so the next showAd can find a ready ad.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        PnLog.d(TAG, "onAdClicked.");
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        PnLog.d(TAG, "onAdLoadFailed.send cancle");
        if(maxError != null){
            PnLog.d(TAG, "maxError.getMessage(): "+maxError.getMessage());
            PnLog.d(TAG, "maxError.getMediatedNetworkErrorMessage(): "+maxError.getMediatedNetworkErrorMessage());
            PnLog.d(TAG, "maxError.getCode(): "+maxError.getCode());
        }
        retryAttempt++;
        // Exponential backoff before reloading, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // The no-argument Handler binds to the looper of the thread delivering this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        PnLog.d(TAG, "onAdDisplayFailed.");
        // A failed display is reported to the receiver as cancel, and a fresh load follows.
        intent.putExtra("status", STATUS_CANCEL);
        PnApplication.mPnApplication.sendBroadcast(intent);
        rewardedAd.loadAd();
    }
}
