// Stand-in for AppLovin MAX's rewarded ad (com.applovin.mediation.ads.MaxRewardedAd), an ad service; not AppLovin's code.
// An ad loads on the main thread; shown, it plays through its callbacks in order: displayed, video started,
// rewarded, video completed, hidden. Then it is used up until the next load.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final String TAG = "MaxRewardedAd";
    private static final Map<String, MaxRewardedAd> ads = new HashMap<>();

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = ads.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            ads.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + adUnitId);
        main.post(new Runnable() {
            @Override
            public void run() {
                // Every load succeeds on the next main-loop turn, so onAdLoadFailed is never
                // called, unlike the real SDK's network fetch.
                loaded = new MaxAd() {
                    @Override
                    public String toString() {
                        return "rewarded ad of " + adUnitId;
                    }
                };
                if (listener != null) {
                    listener.onAdLoaded(loaded);
                }
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        final MaxAd ad = loaded;
        if (ad == null) {
            Log.w(TAG, "showAd: no ad loaded for " + adUnitId);
            return;
        }
        loaded = null;
        Log.i(TAG, "showAd " + ad);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(ad);
                listener.onRewardedVideoStarted(ad);
                // The reward is fixed here; the real one comes from the ad unit's settings.
                listener.onUserRewarded(ad, new MaxReward("reward", 1));
                listener.onRewardedVideoCompleted(ad);
                listener.onAdHidden(ad);
            }
        });
    }
}
