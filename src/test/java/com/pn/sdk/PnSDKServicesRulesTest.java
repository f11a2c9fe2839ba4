/*
 * Checks with Robolectric the edge cases of the SDK's services: once-only events, notifications
 * with replaced or bad dates, refused and interrupted camera permissions, scans that must ask for
 * the camera first, shares without the target app, rewarded ads that are not ready or fail, and an
 * Instagram cache that cannot be written. Tests drive PnSDK calls and messages to the opened
 * PnMainActivity page, answer the permission dialog, and read what was started, broadcast, logged
 * or posted. grantCameraInTheSettings is used by two tests and runs a whole permission page from a
 * refusal through to a grant in the settings.
 */
package com.pn.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.appsflyer.AppsFlyerLib;
import com.google.zxing.client.android.CaptureActivity;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.application.PnInitProvider;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.PnEventHelper;
import com.pn.sdk.utils.PnUtils;
import com.tds.tapdb.sdk.TapDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The rules and error paths that the SDK's services rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PnSDKServicesRulesTest extends ServicesTestCase {
    /**
     * A bridge message asking for the camera under promise 2; grantCameraInTheSettings turns it
     * into a QUERY by replacing its only PERMIT word.
     */
    static final String PERMIT = "{\"method\":\"permission\",\"promiseId\":\"2\",\"action\":\"PERMIT\",\"permission\":\"android.permission.CAMERA\"}";

    @Test
    public void onceOnlyEventsStayTrackedAfterARestart() throws Exception {
        // A cold start: AppsFlyer starts with the config's key.
        PnApplication.configJSONObject = null;
        // Both are cleared, so the assertion below can only pass if the provider's start sets the
        // dev key again.
        AppsFlyerLib.devKey = null;
        Robolectric.setupContentProvider(PnInitProvider.class);
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.devKey);

        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "en");
        PnSDK.evtTrack(game, "tutorial");
        // Nulling the helper's singleton acts as a restart; tutorial is still not tracked again,
        // so the once-only record outlives the instance.
        setStatic(PnEventHelper.class, "instance", null);
        PnSDK.evtTrack(game, "tutorial");
        PnSDK.evtTrack(game, "stdspend10");
        PnSDK.evtTrack(game, "stdspend10");
        // Four tracks give two events: tutorial once for its two calls, and stdspend10 once for
        // its two.
        assertEquals(asList("tutorial", "stdspend10"), names(AppsFlyerLib.events));

        // A level that is no number is not tracked; the page still opens. A free payment is not tracked.
        TapDB.level = 0;
        // "max" is not a number, so TapDB's level keeps its 0, while its server still becomes s2
        // and the page still opens.
        PnSDK.userCenter(game, "s2", "vip1", "Tom", Collections.singletonMap("level", "max"));
        BaseFragment page = top(opened());
        assertEquals(0, TapDB.level);
        assertEquals("s2", TapDB.server);
        // A payment with price 0 adds no event: AppsFlyer still holds only the two above.
        send(page, "{\"method\":\"finishTransaction\",\"productid\":\"gift\",\"purchasetoken\":\"t\",\"transactionid\":\"o2\",\"price\":\"0\",\"currency\":\"USD\"}");
        assertEquals(2, AppsFlyerLib.events.size());
    }

    @Test
    public void aNotificationReplacesTheOneOfItsIdAndBadOrPastDatesDoNotWait() throws Exception {
        WorkManager work = WorkManager.getInstance(app);
        PnSDK.setNotification("daily", 3600, "Old", "old", null);
        // The second call with the id daily replaces the first: one unique work remains and, when
        // its delay is met, it posts New: new, not Old.
        PnSDK.setNotification("daily", 7200, "New", "new", null);
        List<WorkInfo> daily = work.getWorkInfosForUniqueWork("daily").get();
        assertEquals(1, daily.size());
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(daily.get(0).getId());
        assertEquals(asList("New: new"), titles(notifications()));

        PnSDK.showWebContent(game, "https://example.com/news");
        // "tonight" is no date, so the page's notification enqueues no work.
        send(top(opened()), "{\"method\":\"setNotification\",\"notification_id\":\"boss\",\"datetime\":\"tonight\",\"title\":\"Boss\",\"body\":\"b\"}");
        assertTrue(work.getWorkInfosForUniqueWork("boss").get().isEmpty());
        // A date one minute in the past is posted at once, without the test driver, after the
        // earlier one.
        PnSDK.setNotification("late", new Date(System.currentTimeMillis() - 60000), "Late", "at once", null);
        assertEquals(asList("New: new", "Late: at once"), titles(notifications()));
    }

    @Test
    public void refusedPermissionsAreRememberedAndReportedWhenThePageCloses() throws Exception {
        // A request for READ_CONTACTS alone starts no permission page.
        PnSDK.requestPermissions(game, permissionsListener(), true, Manifest.permission.READ_CONTACTS);
        assertNull(lastStarted());

        PnSDK.requestPermissions(game, permissionsListener(), true, Manifest.permission.CAMERA);
        // The CAMERA request starts PnMainActivity for the permission page; the test builds that
        // activity from the started intent.
        ActivityController<PnMainActivity> opened = Robolectric.buildActivity(PnMainActivity.class, lastStarted()).setup();
        idle();
        PnMainActivity activity = opened.get();
        BaseFragment page = top(activity);
        send(page, PERMIT);
        // A denial answered with true resolves the page's promise with -1; answered with false, as
        // below, it resolves 100, the refused-for-good answer.
        answerCamera(activity, PackageManager.PERMISSION_DENIED, true);
        assertEquals("-1", resolved(page));
        // Refused for good: only the app's settings can grant it.
        send(page, PERMIT);
        answerCamera(activity, PackageManager.PERMISSION_DENIED, false);
        assertEquals("100", resolved(page));
        // Called only to take what was started so far out of the way, so the next read is what the
        // SETTING message starts.
        lastStarted();
        send(page, "{\"method\":\"permission\",\"action\":\"SETTING\",\"permission\":\"android.permission.CAMERA\"}");
        Intent settings = lastStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own details page, addressed by its package name.
        assertEquals("package:tw.garvelin.and.earth", settings.getDataString());
        send(page, "{\"method\":\"close\"}");
        assertTrue(activity.isFinishing());
        // Closing the page finishes the activity, and once it is destroyed and the looper idles
        // the listener gets a single failed.
        opened.destroy();
        idle();
        assertEquals(asList("failed"), got);

        // A later request remembers the refusal.
        PnSDK.requestPermissions(game, permissionsListener(), true, Manifest.permission.CAMERA);
        activity = opened();
        send(top(activity), PERMIT);
        // The new page remembers the refusal: the same denial now resolves 100, not -1 as on the
        // first ask.
        answerCamera(activity, PackageManager.PERMISSION_DENIED, false);
        assertEquals("100", resolved(top(activity)));
    }

    @Test
    public void anInterruptedPermissionRequestAnswersThePageAsRefused() throws Exception {
        PnSDK.requestPermissions(game, permissionsListener(), true, Manifest.permission.CAMERA);
        PnMainActivity activity = opened();
        send(top(activity), PERMIT);
        // Cancelling the result of the permission request answers the page with -1, like a plain
        // refusal.
        shadowOf(activity).receiveResult(lastStarted(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("-1", resolved(top(activity)));
    }

    @Test
    public void scanningWithoutTheCameraAsksForItFirst() throws Exception {
        PnSDK.scanQRCode(game, got::add, null);
        ActivityController<PnMainActivity> opened = Robolectric.buildActivity(PnMainActivity.class, lastStarted()).setup();
        idle();
        send(top(opened.get()), PERMIT);
        // Granting on the permission page goes straight on to start the scanner, and the decoded
        // frame reaches the scan listener.
        answerCamera(opened.get(), PackageManager.PERMISSION_GRANTED, false);
        Intent scanner = lastStarted();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        CaptureActivity.setFrame(qrCode("SCANNED"));
        Robolectric.buildActivity(CaptureActivity.class, scanner).setup();
        assertEquals(asList("SCANNED"), got);
        // The page closing after the dialog's grant answers nothing more.
        send(top(opened.get()), "{\"method\":\"close\"}");
        opened.destroy();
        idle();
        // A null here shows the close started neither a second scanner nor another activity.
        assertNull(lastStarted());
    }

    @Test
    public void aCameraGrantedInTheAppSettingsAnswersTheRequestAndTheScan() throws Exception {
        PnSDK.requestPermissions(game, permissionsListener(), true, Manifest.permission.CAMERA);
        // A grant made in the settings still gives the listener success, though the dialog itself
        // was refused for good.
        grantCameraInTheSettings();
        assertEquals(asList("success"), got);

        // The camera is denied again, so this scan has to pass through the permission page before
        // the scanner starts.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PnSDK.scanQRCode(game, got::add, null);
        grantCameraInTheSettings();
        Intent scanner = lastStarted();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        CaptureActivity.setFrame(qrCode("SCANNED"));
        Robolectric.buildActivity(CaptureActivity.class, scanner).setup();
        assertEquals(asList("success", "SCANNED"), got);
    }

    /** The permission page that the last request opened: refused for good, granted in the app's settings, then the page's check and close. */
    private void grantCameraInTheSettings() throws Exception {
        ActivityController<PnMainActivity> opened = Robolectric.buildActivity(PnMainActivity.class, lastStarted()).setup();
        idle();
        BaseFragment page = top(opened.get());
        send(page, PERMIT);
        answerCamera(opened.get(), PackageManager.PERMISSION_DENIED, false);
        send(page, "{\"method\":\"permission\",\"action\":\"SETTING\",\"permission\":\"android.permission.CAMERA\"}");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastStarted().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, a QUERY of the same permission answers 0, the granted answer.
        assertEquals("0", ask(page, PERMIT.replace("PERMIT", "QUERY")));
        // Only after the close and destroy do the waiting request and scan carry on, as the two
        // callers assert.
        send(page, "{\"method\":\"close\"}");
        opened.destroy();
        idle();
    }

    @Test
    public void sharingNeedsTheAppAndInstagramWaitsThreeSeconds() throws Exception {
        Bitmap image = qrCode("picture");
        PnSDK.facebookFeedWithMessage(game, "Come and play", "https://example.com/game", got::add);
        // Without the Facebook app neither share starts anything; each shows the install toast,
        // two toasts in all.
        assertEquals("ALERT_INSTALL_FB", ShadowToast.getTextOfLatestToast());
        PnSDK.facebookFeedWithImage(game, image, got::add);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(lastStarted());

        // With storage mounted, the toast that follows is about the missing Instagram app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PnSDK.instagramFeedWithImage(game, image);
        idle();
        assertEquals("ALERT_INSTALL_INSTAGRAM", ShadowToast.getTextOfLatestToast());
        install("com.instagram.android");
        PnSDK.instagramFeedWithImage(game, image);
        // Right after the previous share this call is ignored: fewer than three seconds have
        // passed since the last click.
        assertNull(lastStarted());
        // Moving lastClick back by 3 counts as the three seconds passing, so the next share opens
        // a chooser.
        PnUtils.lastClick -= 3;
        PnSDK.instagramFeedWithImage(game, image);
        assertEquals(Intent.ACTION_CHOOSER, lastStarted().getAction());
        // No share reported an error to its listener.
        assertTrue(got.isEmpty());
    }

    @Test
    public void anAdNotReadyIsCancelledAndAFailedLoadIsRetried() throws Exception {
        SentBroadcasts sent = new SentBroadcasts(app);
        // Replacing the application with SentBroadcasts records each ad status the SDK broadcasts,
        // as text.
        PnApplication.mPnApplication = sent;
        PnSDK.showAdWithExtra(game, null);
        // No ad has loaded yet, so showing one is cancelled at once.
        assertEquals(asList("cancel null 0"), sent.adStatuses);

        idle();
        // Logs are cleared so only the retry's loadAd can appear.
        ShadowLog.clear();
        AppLovinHelper.getInstance(game).onAdLoadFailed("YOUR_APPLOVIN_UNIT_ID", null);
        // A failed load is retried after exactly 2000 ms: nothing is logged at 1999 ms, and a
        // loadAd for the same unit appears one millisecond later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(ShadowLog.getLogsForTag("MaxRewardedAd").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("loadAd YOUR_APPLOVIN_UNIT_ID", ShadowLog.getLogsForTag("MaxRewardedAd").get(0).msg);
    }

    @Test
    public void anAdThatFailsToShowIsCancelled() {
        SentBroadcasts sent = new SentBroadcasts(app);
        PnApplication.mPnApplication = sent;
        AppLovinHelper ads = AppLovinHelper.getInstance(game);
        idle();
        // A failed display is reported as a cancel, the same status as an ad that was not ready.
        ads.onAdDisplayFailed(null, null);
        assertEquals(asList("cancel null 0"), sent.adStatuses);
    }

    @Test
    public void anInstagramShareWhoseCacheFileCannotBeMadeStartsNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        install("com.instagram.android");
        File cache = game.getExternalCacheDir();
        // The cache directory is replaced by a plain file of the same name, so no picture file can
        // be made inside it, and the share starts nothing.
        assertTrue(cache.delete() && cache.createNewFile());
        PnSDK.instagramFeedWithImage(game, qrCode("picture"));
        assertNull(lastStarted());
    }
}
