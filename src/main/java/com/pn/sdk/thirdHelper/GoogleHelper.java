/*
 * Runs Google Sign-In using only static state. signIn builds a client for the requested loginType,
 * stores the listener and starts the sign-in activity under RC_SIGN_IN. The host must forward
 * activity results to onActivityResult, which reports through the stored listener. signOut reuses
 * the last client, or builds a default one if none exists yet.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

public class GoogleHelper  {

	private static final String TAG = "PnSDK GoogleHelper";

	/**
	 * onActivityResult ignores every other request code.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Built again by each signIn for its loginType, so an "idtoken" sign-in always asks for the id
	 * token. signOut builds it only when none exists.
	 */
	private static GoogleSignInClient mGoogleSignInClient = null;
	/**
	 * Holds the listener from the latest signIn. Each call replaces it, and it is not cleared
	 * after a result.
	 */
	private static ILoginListener loginListener = null;

	private static void initGoogleSignInClient(Activity activity, String loginType){
		// Games sign-in is the base. For "idtoken", an id token is also requested for the server
		// client id taken from config.
		GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
		if (TextUtils.equals(loginType, "idtoken")) {
			String googleServerClientId = PnConfigParameterUtil.getConfig("google_service_client_id");
			gso = new GoogleSignInOptions.Builder(gso)
					.requestIdToken(googleServerClientId)
					.requestEmail()
					.requestId()
					.build();
		}else{
			gso = new GoogleSignInOptions.Builder(gso)
					.requestEmail()
					.requestId()
					.build();
		}

		mGoogleSignInClient = GoogleSignIn.getClient(activity.getApplicationContext(), gso);
	}

	public static void signIn(Activity activity, String loginType, ILoginListener listener) {
		PnLog.d(TAG, "GooglHelper-->login");
		initGoogleSignInClient(activity, loginType);

		loginListener = listener;

		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		activity.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	public static void signOut(Activity activity) {
		if (null == mGoogleSignInClient) {
			// Builds a client without the id-token request only when signIn has never run.
			initGoogleSignInClient(activity, "");
		}
		Task<Void> objResp = mGoogleSignInClient.signOut();
		objResp.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				PnLog.d(TAG,"Google signOut+++++"+task.isSuccessful());
			}
		});
	}

	/**
	 * 该函数处理Google登陆返回结果
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		PnLog.d(TAG, "requestCode:" + requestCode);
		// Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
		if (requestCode != RC_SIGN_IN) {
			PnLog.d(TAG, "not google login return");
			return;
		}
		if (loginListener == null) {
			PnLog.e(TAG, "loginListener is null, return!");
			return;
		}

		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				if(!task.isSuccessful()) {
					Exception ex = task.getException();
					if (null != ex) {
						PnLog.e(TAG, "task is failed! Google sign in failed toString: " + ex.toString());
						String strExMsg = ex.getMessage();
						// A message of exactly "4:" or "4: " gets a Play Games hint appended. Any
						// other message passes through unchanged.
						if (!TextUtils.isEmpty(strExMsg) && (strExMsg.equals("4: ") || strExMsg.equals("4:"))) {
							PnLog.d(TAG, "exception.getMessage() is  4: ");
							loginListener.onLoginResult(false, "", "", "", ex.getMessage() + "Play Game Service unavailable");
						 }else {
							PnLog.d(TAG, "exception.getMessage() is " + ex.getMessage());
							loginListener.onLoginResult(false, "", "", "", ex.getMessage());
						}
					} else {
						PnLog.e(TAG, "task is failed! Google sign in failed exception is null! ");
						loginListener.onLoginResult(false, "", "", "", "Google登录发生未知异常.");
					}
					return;
				}
				Log.d(TAG, "Google Sign In was successful ");
				// getResult throws ApiException on failure, and the catch below turns that into a
				// failed result.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				String personId = account.getId();
				String email = account.getEmail();
				// This stays null unless the client was built for "idtoken".
				String idToken = account.getIdToken();

				if (!TextUtils.isEmpty(personId)) {
					// The token slot carries the id token and the third slot carries the email. An
					// empty person id counts as failure.
					loginListener.onLoginResult(true, personId, idToken, email, "");
				} else {
					loginListener.onLoginResult(false, "", "", "", "Google登录获取openid失败！");
				}

				PnLog.d(TAG, "GoogleHelper---personId:" + personId);
				PnLog.d(TAG, "GoogleHelper---email:" + email);

			} catch (Exception e) {
				Log.e(TAG, "Google sign in failed");
				// The message passed on may be null.
				loginListener.onLoginResult(false, "", "", "", e.getMessage());
			}
		}
	}
}
