/*
 * Checks with Robolectric each of the SDK's services from its normal start: event tracking to
 * AppsFlyer, Firebase, AppLog and Facebook, local notifications through WorkManager, push messages
 * and tokens, the camera permission page, QR scans, Facebook and Instagram shares, rewarded ads
 * and the store review page. Most tests call PnSDK on the game activity, then drive the page it
 * opens with bridge messages and permission answers. They then read the services' recorded calls,
 * the notifications posted and the activities started. Several services are reached both through a
 * public PnSDK call and through the page's message.
 */
package com.pn.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.facebook.FacebookInitProvider;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.client.android.CaptureActivity;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.firebase.PnFirebaseMessagingService;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnPermissionFragment;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * The SDK's services from their starts: tracking, local and push notifications, permissions, QR
 * scan, share, rewarded ads and store review.
 */
@RunWith(RobolectricTestRunner.class)
public class PnSDKServicesTest extends ServicesTestCase {
    @Test
    public void eventsReachTheAttributionServicesOnceOrAlways() throws Exception {
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "en");
        PnSDK.evtTrack(game, "tutorial");
        PnSDK.evtTrack(game, "tutorial");
        PnSDK.evtTrack(game, "dupgift");
        PnSDK.evtTrack(game, "dupgift");
        // tutorial reaches each service once though it is tracked twice, while dupgift goes
        // through both times.
        assertEquals(asList("tutorial", "dupgift", "dupgift"), names(AppsFlyerLib.events));
        assertEquals(asList("tutorial", "dupgift", "dupgift"), names(FirebaseAnalytics.events));
        assertEquals(asList("tutorial", "dupgift", "dupgift"), names(AppLog.events));
        // Facebook gets fb_mobile_achievement_unlocked before each tracked name, so three tracks
        // give six entries.
        assertEquals(asList("fb_mobile_achievement_unlocked", "tutorial", "fb_mobile_achievement_unlocked", "dupgift",
                "fb_mobile_achievement_unlocked", "dupgift"), facebookEvents());

        // The pages' standard events go under each service's own name.
        PnSDK.showWebContent(game, "https://example.com/news");
        BaseFragment page = top(opened());
        // What was recorded so far is cleared, so the lists below hold only the page's two events.
        AppsFlyerLib.events.clear();
        FirebaseAnalytics.events.clear();
        AppLog.events.clear();
        ShadowLog.clear();
        send(page, "{\"method\":\"event\",\"event\":\"stdrate\"}");
        send(page, "{\"method\":\"event\",\"event\":\"stdspend50\"}");
        // stdrate is renamed per service: af_rate for AppsFlyer, post_score for Firebase,
        // fb_mobile_rate for Facebook, and its own name for AppLog; stdspend50 keeps its name,
        // with a Donate before it on Facebook.
        assertEquals(asList("af_rate", "stdspend50"), names(AppsFlyerLib.events));
        assertEquals(asList("post_score", "stdspend50"), names(FirebaseAnalytics.events));
        assertEquals(asList("stdrate", "stdspend50"), names(AppLog.events));
        assertEquals(asList("fb_mobile_rate", "Donate", "stdspend50"), facebookEvents());

        // The game's level and server, and a finished payment.
        PnSDK.userCenter(game, "s7", "vip1", "Tom", Collections.singletonMap("level", 12));
        assertEquals(12, TapDB.level);
        assertEquals("s7", TapDB.server);
        // AppsFlyer's third event, after the two page events, is af_level_achieved with the level
        // 12 as af_level.
        Map.Entry<String, Map<String, Object>> level = AppsFlyerLib.events.get(2);
        assertEquals("af_level_achieved", level.getKey());
        assertEquals(12, level.getValue().get("af_level"));
        send(page, "{\"method\":\"finishTransaction\",\"productid\":\"gem_100\",\"purchasetoken\":\"t\",\"transactionid\":\"o1\",\"price\":\"4.99\",\"currency\":\"USD\"}");
        // The finished payment is AppsFlyer's fourth event: the price text 4.99 arrives as the
        // float 4.99f revenue, the product id as the content id, and AppLog's last event is
        // purchase.
        Map.Entry<String, Map<String, Object>> purchase = AppsFlyerLib.events.get(3);
        assertEquals("af_purchase", purchase.getKey());
        assertEquals(4.99f, purchase.getValue().get("af_revenue"));
        assertEquals("gem_100", purchase.getValue().get("af_content_id"));
        assertEquals("purchase", AppLog.events.get(AppLog.events.size() - 1).getKey());
    }

    @Test
    public void localNotificationsPostTheirTitleAndBodyWhenDue() throws Exception {
        WorkManager work = WorkManager.getInstance(app);
        PnSDK.setNotification("daily", 3600, "Energy", "Your energy is full", null);
        // A delay of 3600 enqueues unique work named by the id; nothing is posted until the test
        // driver marks the delay as met.
        WorkInfo daily = work.getWorkInfosForUniqueWork("daily").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, daily.getState());
        assertTrue(notifications().isEmpty());
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(daily.getId());
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(daily.getId()).get().getState());
        // The posted notification reads title: body and carries the app icon.
        assertEquals(asList("Energy: Your energy is full"), titles(notifications()));
        assertEquals(R.drawable.app_icon, notifications().get(0).getSmallIcon().getResId());

        // A page's notification at a local time; the page deletes it by id, or all of them.
        PnSDK.showWebContent(game, "https://example.com/news");
        BaseFragment page = top(opened());
        // The page sends a local date and time in the year-month-day hours:minutes:seconds form;
        // one far in the future stays enqueued.
        send(page, "{\"method\":\"setNotification\",\"notification_id\":\"boss\",\"datetime\":\"2099-01-01 20:00:00\",\"title\":\"Boss\",\"body\":\"The boss is here\"}");
        PnSDK.setNotification("gift", new Date(System.currentTimeMillis() + 60000), "Gift", "A gift waits", null);
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("boss").get().get(0).getState());
        // notification_ids is a JSON array sent as a string; it cancels only boss and leaves gift
        // enqueued.
        send(page, "{\"method\":\"deleteNotifications\",\"notification_ids\":\"[\\\"boss\\\"]\"}");
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("boss").get().get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("gift").get().get(0).getState());
        // Without notification_ids every scheduled notification is cancelled, gift among them.
        send(page, "{\"method\":\"deleteNotifications\"}");
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("gift").get().get(0).getState());
    }

    @Test
    public void pushMessagesAreShownAndTheTokensSaved() {
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "en");
        // The start saves Firebase's current token, and onNewToken replaces it.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), PnUtils.getFirebaseToken());
        PnFirebaseMessagingService service = Robolectric.setupService(PnFirebaseMessagingService.class);
        service.onNewToken("new-token");
        assertEquals("new-token", PnUtils.getFirebaseToken());

        service.onMessageReceived(new RemoteMessage("sender", new RemoteMessage.Notification("News", "A new season", null)));
        // A message without a notification part posts nothing, so only News is shown.
        service.onMessageReceived(new RemoteMessage("sender", null));
        assertEquals(asList("News: A new season"), titles(notifications()));
        assertEquals(R.drawable.app_icon, notifications().get(0).getSmallIcon().getResId());

        // Aliyun push registered at the app's start.
        idle();
        // The looper must run first; only then is a token of 32 characters saved.
        assertEquals(32, PnUtils.getOneToken().length());
    }

    @Test
    public void permissionsAreAskedForOnThePermissionPage() throws Exception {
        // The platform's INTERNET is granted at install (Robolectric doesn't know the platform's permissions).
        PermissionInfo internet = new PermissionInfo();
        internet.name = Manifest.permission.INTERNET;
        internet.protectionLevel = PermissionInfo.PROTECTION_NORMAL;
        shadowOf(app.getPackageManager()).addPermissionInfo(internet);
        // The translations that init.html hands over.
        byte[] english = app.getAssets().open("pnsdk/ui/assets/html/pages/i18n/en.json").readAllBytes();
        // The English file is stored under the en key, so permissionsText below resolves to
        // Camera.
        PnSP.put("translateContent", "{\"en\":" + new String(english, StandardCharsets.UTF_8) + "}");
        PnSDK.setLanguage("en");
        // The false passed here comes back as isNecessary false in the page data.
        PnSDK.requestPermissions(game, permissionsListener(), false,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.READ_CONTACTS);
        PnMainActivity activity = opened();
        BaseFragment page = top(activity);
        assertTrue(page instanceof PnPermissionFragment);
        assertEquals(PAGES + "permission.html", web(page).getLastLoadedUrl());
        // pageData shows CAMERA, with the key PERMISSION_CAMERA and its English text.
        JSONObject data = (JSONObject) ask(page, "{\"method\":\"pageData\",\"promiseId\":\"1\"}");
        assertEquals("android.permission.CAMERA", data.get("permissionsName"));
        assertEquals("PERMISSION_CAMERA", data.get("permissionsKey"));
        assertEquals("Camera", data.get("permissionsText"));
        assertEquals(false, data.get("isNecessary"));

        // Before asking, QUERY answers -1; after the grant the PERMIT promise resolves 0 and the
        // listener gets success.
        assertEquals("-1", ask(page, "{\"method\":\"permission\",\"promiseId\":\"2\",\"action\":\"QUERY\",\"permission\":\"android.permission.CAMERA\"}"));
        send(page, "{\"method\":\"permission\",\"promiseId\":\"3\",\"action\":\"PERMIT\",\"permission\":\"android.permission.CAMERA\"}");
        // PERMIT asks the system with Api.REQUEST_PERMISSION_CODE as its request code.
        assertEquals(Api.REQUEST_PERMISSION_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerCamera(activity, PackageManager.PERMISSION_GRANTED, false);
        assertEquals("0", resolved(page));
        assertEquals(asList("success"), got);

        // Granted: at once, with no page.
        shadowOf(app).clearNextStartedActivities();
        // With the camera now granted, a second request answers success at once and starts no
        // page.
        PnSDK.requestPermissions(game, permissionsListener(), false, Manifest.permission.CAMERA);
        assertEquals(asList("success", "success"), got);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void scannedQRCodesReachTheListenerAndThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PnSDK.scanQRCode(game, got::add, null);
        Intent scanner = shadowOf(game).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        CaptureActivity.setFrame(qrCode("https://example.com/gift?code=42"));
        // The scanner finishes itself after decoding and hands the text to the listener.
        assertTrue(Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get().isFinishing());
        assertEquals(asList("https://example.com/gift?code=42"), got);

        PnSDK.showWebContent(game, "https://example.com/news");
        BaseFragment page = top(opened());
        // The page's scanQRCode starts the same scanner, and once the looper idles the decoded
        // WELCOME resolves the page's promise 7.
        send(page, "{\"method\":\"scanQRCode\",\"promiseId\":\"7\"}");
        CaptureActivity.setFrame(qrCode("WELCOME"));
        Robolectric.buildActivity(CaptureActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        idle();
        assertEquals("WELCOME", resolved(page));
    }

    @Test
    public void sharesGoThroughFacebooksDialogOrToInstagram() throws Exception {
        // Starting Facebook's provider initialises its SDK before ShareDialog is used.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        install("com.facebook.katana");
        IFeedListener feed = error -> got.add(String.valueOf(error));
        Bitmap image = qrCode("picture");
        PnSDK.facebookFeedWithMessage(game, "Come and play", "https://example.com/game", feed);
        // With the Facebook app installed, the message share opens ShareDialog for a result, under
        // the Share request code.
        ShadowActivity.IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ShareDialog.ACTION_SHARE, dialog.intent.getAction());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), dialog.requestCode);
        // Results come back through PnSDK.onActivityResult: OK reports a null error, CANCELED
        // reports cancel, and CANCELED with an error extra reports error.
        PnSDK.onActivityResult(dialog.requestCode, Activity.RESULT_OK, null);
        PnSDK.facebookFeedWithImage(game, image, feed);
        PnSDK.onActivityResult(shadowOf(game).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        PnSDK.facebookFeedWithImage(game, image, feed);
        PnSDK.onActivityResult(shadowOf(game).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED,
                new Intent().putExtra(CallbackManagerImpl.EXTRA_ERROR, "no network"));
        assertEquals(asList("null", "cancel", "error"), got);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        install("com.instagram.android");
        PnSDK.instagramFeedWithImage(game, image);
        // The chooser wraps the Instagram intent; the picture goes through the app's file provider
        // authority and is written, non-empty, to the external cache.
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("tw.garvelin.and.earth.fileprovider", picture.getAuthority());
        assertTrue(new File(game.getExternalCacheDir(), picture.getLastPathSegment()).length() > 0);
    }

    @Test
    public void rewardedAdsReportStartCompleteAndReward() throws Exception {
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "en");
        idle();
        SentBroadcasts sent = new SentBroadcasts(app);
        PnApplication.mPnApplication = sent;
        // With an ad loaded at start, one show broadcasts start, reward and complete in that
        // order.
        PnSDK.showAdWithExtra(game, null);
        idle();
        assertEquals(asList("start null 0", "reward reward 1", "complete reward 1"), sent.adStatuses);
        // The reward is also charged in TapDB, with iap_applovin_reward, 10, USD and applovin as
        // entries 1 to 4 of the first charge.
        assertEquals(asList("iap_applovin_reward", 10L, "USD", "applovin"), TapDB.charges.get(0).subList(1, 5));

        // The page's ad, loaded when the last one closed; a debug page instead of an ad.
        PnSDK.showWebContent(game, "https://example.com/news");
        BaseFragment page = top(opened());
        send(page, "{\"method\":\"showAd\",\"extra\":\"{\\\"debug\\\":false}\"}");
        // A new ad was loaded when the last one closed, so the page's show adds three more
        // statuses, six in all.
        assertEquals(6, sent.adStatuses.size());
        send(page, "{\"method\":\"showAd\",\"extra\":\"{\\\"debug\\\":true}\"}");
        // debug true opens AppLovin's mediation debugger instead of showing an ad.
        assertEquals(AppLovinSdk.ACTION_MEDIATION_DEBUGGER, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void storeReviewRunsTheReviewFlowAndRatesOnce() throws Exception {
        PnSDK.storeReview(game);
        BaseFragment page = top(opened());
        send(page, "{\"method\":\"storereview\"}");
        // The first storereview message shows the STOREVIEW_ALERT toast.
        assertEquals("STOREVIEW_ALERT", ShadowToast.getTextOfLatestToast());
        send(page, "{\"method\":\"storereview\"}");
        assertEquals(2, ShadowToast.shownToastCount());
        // A second storereview shows one more toast, but Facebook gets fb_mobile_rate only once.
        assertEquals(asList("fb_mobile_rate"), facebookEvents());
    }
}
