/*
 * Wraps the Facebook SDK for login, link and photo sharing and app-event logging, and also shares
 * a bitmap to Instagram through an Android send intent. A lazily created singleton reads the app
 * id from the facebook_appid string resource; most methods do nothing when that id is empty. login
 * and both share methods register callbacks on the one shared callbackManager, and those callbacks
 * fire only after the host forwards activity results to onActivityResult. Each event method builds
 * a fresh AppEventsLogger per call. Some event methods first ask PnEventHelper.trackedEvent and
 * skip logging when it returns true.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Facebook工具
 */

public class FacebookHelper {

	private static final String TAG = "PnSDK FacebookHelper";

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static FacebookHelper instance;

	/**
	 * Shared by login and both share dialogs. It stays null when the app id is empty or creation
	 * throws, and onActivityResult then forwards nothing.
	 */
	private CallbackManager callbackManager;
	private ProfileTracker profileTracker;
	/**
	 * Read from the string resource once, when the singleton is built. Its emptiness gates
	 * getVersion, onActivityResult and the event methods.
	 */
	private String facebookAppId = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("facebook_appid", "string"));

	public static FacebookHelper getInstance() {
		if (instance != null) {
			return instance;
		}

		instance = new FacebookHelper();
		return instance;
	}

	//单例模式，构造时创建 callbackManager
	private FacebookHelper() {
		//若facebookAppId 为空，则不创建 callbackManager
		if(!TextUtils.isEmpty(facebookAppId)){
			PnLog.v(TAG, "facebook create callbackManager.");
			try {
				callbackManager = CallbackManager.Factory.create();
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}

	public static String getFacebookAppId(){
		// Reads the facebook_appid key from PnConfigParameterUtil, a different source from the
		// instance field read out of string resources.
		String facebookAppId = PnConfigParameterUtil.getConfig("facebook_appid");
		PnLog.d(TAG, "getFacebookAppId(), facebookAppId: " + facebookAppId);
		return facebookAppId;
	}

	public static boolean hasFacebookAppId() {
		return !TextUtils.isEmpty(getFacebookAppId());
	}

	public String getVersion(){


		// Returns "" both when there is no app id and when the SDK call throws.
		if(TextUtils.isEmpty(facebookAppId)) {
			PnLog.w(TAG, "facebookAppId is empty, getVersion false! ");
			return "";
		}
		String versionName = "";
		try {
			versionName = FacebookSdk.getSdkVersion();
			PnLog.i(TAG, "FacebookSdkVersion："+versionName);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return versionName;
	}

	public void login(final Activity activity, final ILoginListener listener){
		PnLog.d(TAG, "facebook login");

		try {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			// A token counts only while it has not expired. Even then, the shortcut below also
			// needs a cached Profile.
			boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
			if (isLoggedIn) {
				// The shortcut applies only when a cached Profile exists. The listener gets the
				// current access token, as after a fresh login.
				Profile profile = Profile.getCurrentProfile();		// 已有登录态则直接返回，不弹窗
				if (profile != null) {
					listener.onLoginResult(true, profile.getId(), accessToken.getToken(), "", "");
					return;
				}
			}
			// A new callback is registered on the LoginManager singleton on every login call. Its
			// methods run only once onActivityResult passes the login result to callbackManager.
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					PnLog.d(TAG, "facebook login onSuccess");

					// A result without a token is reported as a failure, and the session is
					// cleared through logout.
					if (null == loginResult || null == loginResult.getAccessToken()) {
						PnLog.e(TAG, "loginResult is null ,return!");
						listener.onLoginResult(false, "", "", "", "Facebook获取AccessToken异常！");
						logout();
						return;
					}

					String userId = loginResult.getAccessToken().getUserId();
					String accessToken = loginResult.getAccessToken().getToken();

					PnLog.d(TAG, "userId: " + userId);

					listener.onLoginResult(true, userId, accessToken, "", "");
				}

				@Override
				public void onCancel() {
					PnLog.d(TAG, "Facebook login onCancel");

					// A cancel reports false with an empty message string.
					listener.onLoginResult(false, "", "", "", "");
				}

				@Override
				public void onError(FacebookException error) {
					PnLog.e(TAG, "Fabcebook onError: " + error.toString());
					if(error != null){
						listener.onLoginResult(false, "", "", "", error.getMessage());
					}else{
						listener.onLoginResult(false, "", "", "", "Facebook 登录错误！");
					}
					// Clears any current token after an error, so the next login call cannot take
					// the cached-session shortcut with it.
					if (AccessToken.getCurrentAccessToken() != null) {
						LoginManager.getInstance().logOut();
					}
				}
			});
			// Only the public_profile read permission is requested.
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		PnLog.d(TAG, "onActivityResult(),requestCode:"+requestCode);

		// Both the resource app id and SDK initialisation are required before anything is
		// forwarded.
		if(TextUtils.isEmpty(facebookAppId) || !FacebookSdk.isInitialized()){
			PnLog.e(TAG, "onActivityResult(), facebookAppId is empty, or facebook not initialized! facebookAppId: "
					+ facebookAppId);
			return;
		}
		try {
			// Only Facebook's Login and Share request codes reach callbackManager. Other codes,
			// such as GoogleHelper's sign-in code, are ignored here.
			if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() || requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
				if (callbackManager != null) {
					callbackManager.onActivityResult(requestCode, resultCode, data);
				}
			} else {
				PnLog.d(TAG, "onActivityResult(),not facebook login or share ,return");
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	public void logout(){
		PnLog.d(TAG, "facebook logout");
		try {
			LoginManager.getInstance().logOut();
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * 注册成功
	 */
	public void completedRegistration(){
		if(TextUtils.isEmpty(facebookAppId)){
			PnLog.d(TAG, "facebookAppId is empty, completedRegistration return! ");
			return;
		}
		PnLog.d(TAG, "completedRegistration");

		// A true result from trackedEvent means this event is not logged at all.
		if (PnEventHelper.getInstance().trackedEvent("fb_mobile_complete_registration")){
			PnLog.d(TAG, "completedRegistration>> 取消统计：fb_mobile_complete_registration");
			return;
		}

		try {
			// The logger is bound to facebookAppId, with null as its access token.
			AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
			logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * 达成等级
	 * @param accountId
	 * @param level
	 */
	public void trackAccount(String accountId, Integer level){
		if(TextUtils.isEmpty(facebookAppId)){
			PnLog.d(TAG, "facebookAppId is empty, trackAccount return! ");
			return;
		}
		// accountId only appears in this log line and is not sent with the event.
		PnLog.d(TAG, "trackAccount: svrId:" + accountId + " level:" + level);

		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
			// level is sent as the event's value to sum. A null level fails unboxing, and the
			// catch below swallows that.
			logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, level);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	public void trackLevel(Integer level){
		if(TextUtils.isEmpty(facebookAppId)){
			PnLog.d(TAG, "facebookAppId is empty, trackLevel return! ");
			return;
		}
		PnLog.d(TAG, "trackAccount level:" + level);

		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
			// Sends the same achieved-level event as trackAccount.
			logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, level);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	public void evtCompletedTutorial(){
		if(TextUtils.isEmpty(facebookAppId)){
			PnLog.d(TAG, "facebookAppId is empty, evtCompletedTutorial return! ");
			return;
		}
		PnLog.d(TAG, "evtCompletedTutorial");
		if (PnEventHelper.getInstance().trackedEvent("fb_mobile_tutorial_completion")){
			PnLog.d(TAG, "evtCompletedTutorial>> 取消统计：fb_mobile_tutorial_completion");
			return;
		}

		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
			// Logged with a value to sum of 0.
			logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, 0.);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 *  @param description
	 */
	public void evtUnlockedAchievement(String description){
		if(TextUtils.isEmpty(facebookAppId)){
			PnLog.d(TAG, "facebookAppId is empty, evtUnlockedAchievement return! ");
			return;
		}
		PnLog.d(TAG, "Facebook UnlockedAchievement, description: " + description);

		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
			// Two events are logged: the standard achievement event with no parameters, then a
			// custom event whose name is description.
			logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT);
			logger.logEvent(description);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param event
	 */
	public void evtTrackTransferred(String event){
		if(TextUtils.isEmpty(facebookAppId)){
			PnLog.d(TAG, "facebookAppId is empty, evtTrackTransferred return! ");
			return;
		}
		PnLog.d(TAG, "evtTrackTransferred:" + event);

		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
			// The caller's string is used unchanged as the event name.
			logger.logEvent(event);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}


	public void feedWithLink(final Activity activity, String strDesc, String url, final IFeedListener listener) {
		// Without the Facebook app package, a translated alert is shown and the method returns
		// without calling the listener.
		if(!PnUtils.isInstalled(activity, "com.facebook.katana")){
			PnLog.d("FacebookHelper", "Facebook no installed");
			PnMessage.showMessageTranslate("ALERT_INSTALL_FB");
			return;
		}

		PnLog.d(TAG, "Facebook share link");

		try {
			if(!FacebookSdk.isInitialized()){
				// Initialises the SDK on demand before the dialog is built.
				FacebookSdk.sdkInitialize(activity);
			}
			PnLog.d(TAG, "FacebookHelper---feedWithLink--- ");

			ShareLinkContent content = new ShareLinkContent.Builder()
					.setQuote(strDesc)
					.setContentUrl(Uri.parse(url))
					.build();

			ShareDialog dlg = new ShareDialog(activity);
			// 注册fb 回调 
			dlg.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					// The listener reads null as success. Cancel and error arrive as "cancel" and
					// "error".
					listener.onError(null);
					PnLog.d(TAG, "FacebookHelper-----share onSuccess---- ");
				}

				@Override
				public void onCancel() {
					PnLog.d(TAG, "FacebookHelper-----share onCancel---- ");
					listener.onError("cancel");
				}

				@Override
				public void onError(FacebookException error) {
					if(error != null){
						error.printStackTrace();
						PnLog.d(TAG, "FacebookHelper-----share onError---- message" + error.toString());
					}else {
						PnLog.d(TAG, "FacebookHelper-----share onError---- ");
					}
					listener.onError("error");
				}
			});
			// AUTOMATIC lets the dialog pick how to present the share.
			dlg.show(content, ShareDialog.Mode.AUTOMATIC);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	public void facebookFeedWithImage(Activity context, Bitmap bitmap, final IFeedListener listener){
		if(!PnUtils.isInstalled(context, "com.facebook.katana")){
			PnLog.d(TAG, "Facebook no installed");
			PnMessage.showMessageTranslate("ALERT_INSTALL_FB");
			return;
		}
		PnLog.d(TAG, "Facebook share pic");

		try {
			// The bitmap is handed to the SDK directly, without being written to a file first.
			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(bitmap).build();

			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo).build();

			ShareDialog dlg = new ShareDialog(context);
			// 注册fb 回调 
			dlg.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					PnLog.d(TAG, "FacebookHelper--share image onSuccess-- ");

					listener.onError(null);
				}

				@Override
				public void onCancel() {
					PnLog.d(TAG, "FacebookHelper--share image onCancel-- ");

					listener.onError("cancel");
				}

				@Override
				public void onError(FacebookException error) {
					error.printStackTrace();
					if(error != null){
						PnLog.e(TAG, "FacebookHelper--share onError-- message" + error.getMessage());
					}else {
						PnLog.e(TAG, "FacebookHelper--share onError-- ");
					}
					listener.onError("error");
				}
			});
			dlg.show(content, ShareDialog.Mode.AUTOMATIC);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * 发送到instagram
	 **/
	public static void instagramFeed(Activity context, Bitmap bitmap){
		// Writes the bitmap as a JPEG at quality 100, named after the current time in
		// milliseconds, into the external cache directory. It then offers that file to Instagram
		// through a FileProvider uri. If external storage is not mounted, nothing happens.
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			File cacheDir = context.getExternalCacheDir();
			String cacheDirPath = cacheDir.toString();
			String filePath = cacheDirPath + "/" + System.currentTimeMillis() + ".jpeg";
			File saveFile = new File(filePath);
			if(!saveFile.getParentFile().exists()){
				// mkdir creates only the last directory level, not any missing parents.
				saveFile.getParentFile().mkdir();
			}
			PnLog.d(TAG, "instagramFeed-file:" + filePath);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(saveFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The cache file could not be made, so there is nothing to share.
				return;
			}
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String fileprovider = PnUtils.getFileproviderAuthorities();
			PnLog.d(TAG, "fileprovider Path: " + fileprovider);
			// The authority must match a FileProvider declared in the manifest, or getUriForFile
			// throws.
			Uri uri = FileProvider.getUriForFile(context, fileprovider, saveFile);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setPackage("com.instagram.android");
			// The installed check comes after the file is written, so the file stays in the cache
			// even when Instagram is missing.
			if(!PnUtils.isInstalled(context, "com.instagram.android")) {
				PnLog.d(TAG, "instagram no installed");
				PnMessage.showMessageTranslate("ALERT_INSTALL_INSTAGRAM");
			}else {
				context.startActivity(Intent.createChooser(shareIntent, "Share to"));
			}
		}
	}


	/**
	 * 评价
	 */
	public void appEventNameRated(){
		if(TextUtils.isEmpty(facebookAppId)){
			PnLog.d(TAG, "facebookAppId is empty, appEventNameRated return! ");
			return;
		}
		PnLog.d(TAG, "appEventNameRated");
		if (PnEventHelper.getInstance().trackedEvent("fb_mobile_rate")){
			PnLog.d(TAG, "appEventNameRated>> 取消统计：fb_mobile_rate");
			return;
		}

		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
			// Logged with a value of 0 and no parameters.
			logger.logEvent(AppEventsConstants.EVENT_NAME_RATED, 0., null);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
}
