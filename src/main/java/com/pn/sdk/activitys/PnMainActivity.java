/*
 * Hosts the SDK's web-based pages in one container view and picks the page from the launching
 * intent's "type" extra; with no known type, a data URI whose scheme contains "pnsdk" is handled
 * as a deep link, and the activity then finishes without showing a page. Each page is shown
 * through a new SingleFragmentManager bound to frameLayout. The close button, the back key and the
 * fragment-view-destroyed callback each read the fragment now in that container to decide whether
 * to remove a page, step back in its WebView, or finish the activity. Permission, SMS-login and
 * email-login pages open from onResume rather than onCreate, and their extras are cleared after
 * use so a later resume does not reopen them. Activity results go to the sign-in and billing
 * helpers, and permission results go to Api.
 */
package com.pn.sdk.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.fragment.PnPermissionFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.fragment.backHandler.PnBackHandlerHelper;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.CometUtility;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PnMainActivity extends BaseActivity {

	private final String TAG = "PnSDK PnMainActivity";

	/**
	 * Values expected in the intent's "type" extra. onCreate and onResume compare them with
	 * TextUtils.equals, so a null or unknown type reaches the deep-link check and then the main
	 * page.
	 */
	public static final String TYPE_MAIN = "main";
	public static final String TYPE_WAIT = "wait";
	public static final String TYPE_PAYMENT = "payment";
	/**
	 * The value is used exactly as spelled, so a caller must put this same string in the "type"
	 * extra for the permission page to open.
	 */
	public static final String TYPE_PERMISSION = "permisssion";
	public static final String TYPE_USERCENTER = "userCenter";
	public static final String TYPE_OPEN_SERVICE = "openService";
	public static final String TYPE_STOREREVIEW = "storereview";
	public static final String TYPE_APP_REVIEW = "appreview";
	public static final String TYPE_OPEN_URL = "openUrl";
	public static final String TYPE_BUGREPORT = "bugReport";


	/**
	 * Only TYPE_REQUEST_LOGIN is opened in onCreate; the SMS and email variants wait for onResume.
	 */
	public static final String TYPE_REQUEST_LOGIN = "requestLogin";
	public static final String TYPE_REQUEST_SMS_LOGIN = "requestSmsLogin";
	public static final String TYPE_REQUEST_EMAIL_LOGIN = "requestEmailLogin";


	FrameLayout frameLayout;
	RelativeLayout btnLayout;
	Button backBtn;
	Button closeBtn;

	/**
	 * Only the public getter and setter at the end of the class read or write this flag.
	 */
	private boolean mPrivateExitFlag = false;

	// 存放暂时被拒绝的权限
	private List<String> tempDeniedPermissionsList = new ArrayList<>();



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Redoes the close-button layout for the fragment now in the container, passing the original
	 * URL of its WebView. It returns quietly when the container is empty or the fragment has no
	 * WebView, and does nothing when the fragment is not a BaseFragment. It runs after a page is
	 * closed and whenever a fragment view is destroyed, so the buttons follow the page left
	 * underneath.
	 */
	private void resetCloseBtnLayout() {
		PnLog.d(TAG, "resetCloseBtnLayout()");
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
		if (currentFragment == null) {
			PnLog.d(TAG, "currentFragment is null , return");
			return;
		}
		PnLog.d(TAG, "当前fragment，currentFragment：" + currentFragment.toString());

		if (currentFragment instanceof BaseFragment) {
			BaseFragment baseFragment = (BaseFragment) currentFragment;
			if (baseFragment.getPnWebview() == null) {
				PnLog.d(TAG, "mBaseFragment.getPnWebview() is null");
				return;
			}

			final String originalUrl = baseFragment.getPnWebview().getOriginalUrl();
			PnLog.d(TAG, "当前fragment，originalUrl：" + originalUrl);
			baseFragment.showCloseBtnLayout(originalUrl);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must supply frameLayout, which every page uses as its container; the two
		// buttons are null-checked below, so a layout without them still works.
		setContentView(R.layout.pn_activity_main);

		frameLayout = findViewById(R.id.frameLayout);
		btnLayout = findViewById(R.id.btnLayout);
		backBtn = findViewById(R.id.backBtn);
		closeBtn = findViewById(R.id.closeBtn);

		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PnLog.d(TAG, "点击返回按钮");
					onBackPressed();
				}
			});
		}

		if (closeBtn != null) {
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clicks count only while the button is shown, so a hidden close button cannot
					// remove a page.
					if (view.getVisibility() != View.VISIBLE) {
						PnLog.d(TAG, "closeBtn not visible");
						return;
					}

					// The work is handed to JsUtils.executeMain, and the current fragment is
					// looked up inside the runnable, when it runs rather than at click time.
					JsUtils.executeMain(new Runnable() {
						@Override
						public void run() {
							Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
							if (curFragment == null) {
								PnLog.e(TAG, "curFragment is null , return!");
								return;
							}

							if (curFragment instanceof BaseFragment) {
								BaseFragment mBaseFragment = (BaseFragment) curFragment;
								PnLog.d(TAG, "closeBtn , close start...");
								SingleFragmentManager singleFragmentManager = mBaseFragment.getSingleFragmentManager();
								if (singleFragmentManager != null) {
									PnLog.v(TAG, "closeBtn , 关闭 Fragment: " + mBaseFragment + "before, fragments num:" + singleFragmentManager.getFragmentNum());

									// After removal, a count of zero means no page is left, so the
									// activity is finished. Otherwise the layout is redone for the
									// new top page: with two pages open, closing one leaves 1, so
									// resetCloseBtnLayout runs.
									singleFragmentManager.removeFragment(mBaseFragment);

									PnLog.v(TAG, "closeBtn , after, fragments num:" + singleFragmentManager.getFragmentNum());
									if (singleFragmentManager.getFragmentNum() == 0) {
										PnLog.d(TAG, "closeBtn , close 关闭页面");
										singleFragmentManager.finishActivity();
									}
									else {
										resetCloseBtnLayout();
									}
								}
								PnLog.d(TAG, "closeBtn , close end.");
							} else {
								PnLog.e(TAG, "curFragment is not BaseFragment , return!");
							}
						}
					});
				}
			});
		}

		// Registered before any page is shown, so the first page's callbacks are seen too.
		registerFragmentLifecycleCallbacks();

		Intent intent = getIntent();
		if (intent != null) {
			String type = intent.getStringExtra("type");
			PnLog.d(TAG, "页面打开：" + type);
			if (TextUtils.equals(type, TYPE_PAYMENT)) {
				initPaymentFragment();
			} else if (TextUtils.equals(type, TYPE_USERCENTER) || TextUtils.equals(type, TYPE_BUGREPORT)) {
				initNavigateFragment();
			} else if (TextUtils.equals(type, TYPE_OPEN_SERVICE)) {
				initServiceFragment();
			} else if (TextUtils.equals(type, TYPE_STOREREVIEW)) {
				initStorereviewFragment();
			} else if (TextUtils.equals(type, TYPE_APP_REVIEW)) {
				initAppReviewFragment();
			} else if (TextUtils.equals(type, TYPE_REQUEST_LOGIN)) {
				requestLoginFragment();
			} else if (TextUtils.equals(type, TYPE_REQUEST_SMS_LOGIN)) {
				// opened in onResume
			} else if (TextUtils.equals(type, TYPE_REQUEST_EMAIL_LOGIN)) {
				// opened in onResume
			} else if (TextUtils.equals(type, TYPE_PERMISSION)) {
				// opened in onResume
			} else if (TextUtils.equals(type, TYPE_OPEN_URL)) {
				openUrlFragment();
			} else {
				PnLog.d(TAG, "dataString: " + intent.getDataString());
				Uri data = intent.getData();
				if (data != null) {
					String scheme = data.getScheme();
					PnLog.d(TAG, "scheme: " + scheme + "  host：" + data.getHost());
					// Any scheme that contains "pnsdk" counts as a deep link. A link without
					// action words only starts the app's launch intent; any other link goes to
					// parseAction. Both paths finish this activity without showing a page.
					if (scheme != null && scheme.contains("pnsdk")) {
						PnLog.d(TAG, "start launchIntent by deeplink!");

						if (onlyOpenApp(data.toString())) {
							startActivity(
								getPackageManager().getLaunchIntentForPackage(getPackageName()));
							finish();
							return;
						}

						parseAction(data.toString());
						finish();
						return;
					}
				}
				// A data URI that is not a deep link, or no data at all, falls back to the main
				// page.
				initLoginFragment();
			}
		} else {
			initLoginFragment();
		}
	}

	/**
	 * Logs every fragment lifecycle step; only onFragmentViewDestroyed has an effect. The trailing
	 * true makes the callbacks also fire for fragments in child fragment managers.
	 */
	private void registerFragmentLifecycleCallbacks() {
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

			@Override
			public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
				super.onFragmentPreAttached(fm, f, context);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentPreAttached() " + f.toString());
			}

			@Override
			public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
				super.onFragmentAttached(fm, f, context);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentAttached() " + f.toString());
			}

			@Override
			public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
				super.onFragmentPreCreated(fm, f, savedInstanceState);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentPreCreated() " + f.toString());
			}

			@Override
			public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
				super.onFragmentCreated(fm, f, savedInstanceState);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentCreated() " + f.toString());
			}

			@Override
			public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
				super.onFragmentActivityCreated(fm, f, savedInstanceState);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentActivityCreated() " + f.toString());
			}

			@Override
			public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
				super.onFragmentViewCreated(fm, f, v, savedInstanceState);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentViewCreated() " + f.toString());
			}

			@Override
			public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
				super.onFragmentStarted(fm, f);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentStarted() " + f.toString());
			}

			@Override
			public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
				super.onFragmentResumed(fm, f);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentResumed() " + f.toString());
			}

			@Override
			public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
				super.onFragmentPaused(fm, f);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentPaused() " + f.toString());
			}

			@Override
			public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
				super.onFragmentStopped(fm, f);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentStopped() " + f.toString());
			}

			@Override
			public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
				super.onFragmentSaveInstanceState(fm, f, outState);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentSaveInstanceState() " + f.toString());
			}

			@Override
			public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
				super.onFragmentViewDestroyed(fm, f);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentViewDestroyed() " + f.toString());
				// When a page's view goes away, the page left in the container gets its
				// close-button layout back.
				resetCloseBtnLayout();
			}

			@Override
			public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
				super.onFragmentDestroyed(fm, f);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentDestroyed() " + f.toString());
			}

			@Override
			public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
				super.onFragmentDetached(fm, f);
				PnLog.d(TAG, "FragmentLifecycle>>>,onFragmentDetached() " + f.toString());
			}
		}, true);
	}

	/**
	 * Returns true when the link should only bring the app up: empty text, or text with none of
	 * "action", "productIdentifier" or "authorizeIntent". This is a plain substring test on the
	 * whole URI, so a query such as "x=transaction" contains "action" and returns false.
	 */
	private boolean onlyOpenApp(String uri) {
		PnLog.v(TAG, "onlyOpenApp()");
		if (TextUtils.isEmpty(uri)) {
			PnLog.d(TAG, "onlyOpenApp.uriStr is empty,return true");
			return true;
		}

		if (uri.contains("action") || uri.contains("productIdentifier")
			|| uri.contains("authorizeIntent")) {
			PnLog.d(TAG, "onlyOpenApp(),uriStr contains action or productIdentifier or authorizeIntent,return false");
			return false;
		}

		PnLog.d(TAG, "onlyOpenApp is true!");
		return true;
	}

	/**
	 * Uses the same substring gate as onlyOpenApp, then reads the "action" query parameter.
	 * "purchaseIntent" broadcasts a payment request with the product id, and "authorizeIntent"
	 * opens the browser with the stored token appended. Any other action value, or none, does
	 * nothing.
	 */
	private void parseAction(String uri) {
		PnLog.v(TAG, "**--parseAction()--**");
		if (TextUtils.isEmpty(uri)) {
			PnLog.d(TAG, "parseAction(),uriStr is empty,return");
			return;
		}
		if (!(uri.contains("action") || uri.contains("productIdentifier")
			|| uri.contains("authorizeIntent"))) {

			PnLog.d(TAG, "parseAction(),uriStr not contains action or productIdentifier or authorizeIntent,return");
			return;
		}

		Uri parse = Uri.parse(uri);
		String action = parse.getQueryParameter("action");
		PnLog.d(TAG, "parseAction: action= " + action);
		if(TextUtils.equals(action, "purchaseIntent")) {
			String productid = parse.getQueryParameter("productIdentifier");
			PnLog.d(TAG, "sendBroadcast:PnSDKRequestPaymentNotification. productid: " + productid);
			Intent intent = new Intent("PnSDKRequestPaymentNotification");//buy a product
			intent.putExtra("productid", productid);
			// Sent through the application context. onCreate finishes this activity right after
			// parseAction returns.
			PnApplication.mPnApplication.sendBroadcast(intent);
		} else if(TextUtils.equals(action, "authorizeIntent")) {
			String url = parse.getQueryParameter("url");
			PnLog.d(TAG, "authorizeIntent,url: " + url);
			// Only a signed-in user gets the browser page; otherwise a translated not-logged-in
			// message is shown.
			if (Api.isSigned()) {
				// An empty string comes back when no token is stored.
				String jwt = (String) PnSP.get("jwt", "");
				if (TextUtils.isEmpty(url)) {
					PnLog.e(TAG, "url is empty,please check service config!");
					return;
				}
				// the session token goes only to the operator's server (config's "server")
				Uri target = Uri.parse(url);
				Uri server = Uri.parse(PnConfigParameterUtil.getConfig("server"));
				// Both scheme and authority must equal those of the configured "server" value. The
				// authority includes the port, so the same host on another port is refused.
				if (!TextUtils.equals(target.getScheme(), server.getScheme())
					|| !TextUtils.equals(target.getAuthority(), server.getAuthority())) {
					PnLog.e(TAG, "authorizeIntent,url is not the server's, return!");
					return;
				}
				StringBuffer stringBuffer = new StringBuffer(url);
				// With no "?" the result is "page?&jwt=T"; with a query already present it is
				// "page?a=1&jwt=T". The token is appended as stored, without encoding.
				if (!url.contains("?")) {
					PnLog.d(TAG, "url canot contains '?' ");
					stringBuffer.append("?");
				}

				stringBuffer.append("&jwt=");
				stringBuffer.append(jwt);
				PnLog.d(TAG, "authorizeIntent append jwt: " + url);

				CometUtility.startBrower(PnMainActivity.this, Uri.parse(stringBuffer.toString()));
			} else {
				PnLog.i(TAG, "未登录，给出提示");
				PnMessage.showMessageTranslate("ERROR_NOT_LOGIN");
			}
		}
	}


	/**
	 * Stores the new intent so that onResume, which runs next, reads its type and extra. onCreate
	 * does not run again, so a new intent can only open the permission, SMS-login or email-login
	 * pages.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			PnLog.d(TAG, "onNewIntent result: " + intent.getStringExtra("type")
				+ " extra: " + intent.getStringExtra("extra"));
			setIntent(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered again on every resume. registerBroadcast unregisters the previous receiver
		// first, so only one receiver is registered at a time. Sign-in is reported only when
		// account info exists.
		registerBroadcast(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 暂时处理登录成功的响应
				if (TextUtils.equals(intent.getAction(), "PnSDKPassportNotification")) {
					if (PnSDK.getAccountInfo() != null) {
						DataHelper.didSignIn(PnMainActivity.this);
					}
				} else if (TextUtils.equals(intent.getAction(), "android.intent.action.AUTO_REVOKE_PERMISSIONS")) {
					PnLog.d(TAG, "权限被撤销了");
				}
			}
		});


		Intent intent = getIntent();
		if (intent != null) {
			String type = intent.getStringExtra("type");

			if (TextUtils.equals(type, TYPE_PERMISSION)) {
				String extra = intent.getStringExtra("extra");
				// Only the "sdk" extra opens the permission page.
				if (TextUtils.equals("sdk", extra)) {
					requestPermissionFragment();

					// clear the extra so the permission page is not opened again on the next resume
					intent.putExtra("extra", "");
				}

			} else if (TextUtils.equals(type, TYPE_REQUEST_SMS_LOGIN)) {
				requestSmsLoginFragment();
				// clear the type so the page is not opened again on the next resume
				intent.removeExtra("type");
			}

			// Tested by its own if, but the single type value read above cannot match both this
			// and the SMS branch.
			if (TextUtils.equals(type, TYPE_REQUEST_EMAIL_LOGIN)) {
				requestEmailLoginFragment();
				intent.removeExtra("type");
			}
		}
	}

	/**
	 * Holds the one receiver now registered; it is unregistered when replaced and again in
	 * onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * The filter lists only the passport action.
	 */
	private void registerBroadcast(BroadcastReceiver receiver) {
		PnLog.v(TAG, "registerBroadcast.");
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		mBroadcastReceiver = receiver;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PnSDKPassportNotification");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}


	/**
	 * Passes every result to each helper. Two of them run only when their check passes:
	 * hasTencent, or isHarmonyOS for the login and billing pair. Locale.CHINA only affects how the
	 * log line is formatted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		PnLog.d(TAG, String.format(Locale.CHINA, "onActivityResult(%s , %s)", requestCode, resultCode));
		GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
		if(PnHelper.hasTencent()){
			TencentHelper.onActivityResult(requestCode, resultCode, data);
		}
		FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		if (HuaweiHelper.isHarmonyOS()) {
			HuaweiLoginHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
			HuaweiIAPHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		PnLog.d(TAG, "onRequestPermissionsResult");

		// Only the first permission of a request is examined. An empty result array means the
		// request was cut off, and it is reported as denied with a null permission.
		if (requestCode == Api.REQUEST_PERMISSION_CODE) {
			if (grantResults.length == 0) { // the request was interrupted: answered as refused
				Api.getInstance().onRequestPermissionsResult(null, PackageManager.PERMISSION_DENIED);
				return;
			}
			if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// A rationale answer of true means the user refused but may be asked again, so the
				// permission goes into the temporary list.
				boolean show = shouldShowRequestPermissionRationale(permissions[0]);
				if (show) {
					PnLog.d(TAG, "请求权限被拒绝");
					tempDeniedPermissionsList.add(permissions[0]);
				}

				boolean deniedBefore = Api.getInstance().isDeniedPermission(permissions[0]);
				// A rationale answer of false after an earlier refusal, whether in the temporary
				// list or in Api's saved record, counts as blocked and is reported with code 100.
				// For example, a first refusal with rationale true is saved and reported as DENIED
				// (-1); a later refusal with rationale false then reports 100.
				if (!show && (tempDeniedPermissionsList.contains(permissions[0]) || deniedBefore)) {
					PnLog.d(TAG, "已经禁止权限");
					Api.getInstance().onRequestPermissionsResult(permissions[0], 100);
					return;
				} else {
					Api.getInstance().saveDeniedPermission(permissions[0]);
					PnLog.d(TAG, "是否禁止，是否允许显示系统授权UI " + show);
				}

			}
			Api.getInstance().onRequestPermissionsResult(permissions[0], grantResults[0]);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters the last receiver set in onResume so it does not outlive the activity.
		if (mBroadcastReceiver != null) {
			PnLog.v(TAG, "unregisterReceiver mBroadcastReceiver");
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	//充值页面方式
	private void initPaymentFragment(){
		PnLog.v(TAG, "initPaymentFragment()");
		Bundle paymentParams = PnFragmentParamsHelper.getPaymentParams(getIntent());
		// Each init method builds its own SingleFragmentManager over the shared container. The
		// close button later gets it back from the fragment through getSingleFragmentManager.
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
		singleFragmentManager.show(BaseFragment.class, paymentParams, false);
	}

	private void initStorereviewFragment() {
		PnLog.v(TAG, "initStorereviewFragment()");
		Bundle bundle = new Bundle();
		// This page loads a bundled asset file and takes nothing from the intent.
		final String htmlPath = "file:///android_asset/pnsdk/ui/assets/html/pages/storereview.html";
		bundle.putString("url", htmlPath);
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
		singleFragmentManager.show(BaseFragment.class, bundle, false);
	}

	private void initAppReviewFragment() {
		PnLog.v(TAG, "initAppReviewFragment()");

		// Page parameters are built from the launching intent.
		Bundle appReviewParams = PnFragmentParamsHelper.getAppReviewParams(getIntent());
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
		singleFragmentManager.show(BaseFragment.class, appReviewParams, false);
	}

	//用户中心打开方式
	//客服中心打开方式
	private void initNavigateFragment() {
		PnLog.v(TAG, "initNavigateFragment()");

		// The user-center and bug-report types share this builder, so the intent decides which
		// content the page shows.
		Bundle navigateParams = PnFragmentParamsHelper.getNavigateParams(getIntent());
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
		singleFragmentManager.show(BaseFragment.class, navigateParams, false);
	}

	private void initServiceFragment() {
		PnLog.v(TAG, "initServiceFragment()");

		// The result is named navigateParams, but it comes from getServiceParams.
		Bundle navigateParams = PnFragmentParamsHelper.getServiceParams(getIntent());
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
		singleFragmentManager.show(BaseFragment.class, navigateParams, false);
	}

	private void initLoginFragment(){
		PnLog.v(TAG, "initLoginFragment()");

		// The main page takes no intent data. It is the fallback for an unknown type, a missing
		// intent, and non-deep-link data.
		Bundle mainParams = PnFragmentParamsHelper.getMainParams();
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
		singleFragmentManager.show(BaseFragment.class, mainParams, false);
	}

	private void requestLoginFragment() {
		PnLog.v(TAG, "requestLoginFragment()");

		Bundle requestLoginParams = PnFragmentParamsHelper.getRequestLoginParams(getIntent());
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
		singleFragmentManager.show(BaseFragment.class, requestLoginParams, false);
	}

	private void requestSmsLoginFragment() {
		PnLog.v(TAG, "requestLoginFragment");
		Bundle requestSmsLoginParams = PnFragmentParamsHelper.getRequestSmsLoginParams(getIntent());
		String extra = getIntent().getStringExtra("extra");
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());

		// With the "bind" extra the page is added through show; with any other extra, or none, it
		// replaces the current page.
		if (TextUtils.equals(extra, "bind")) {
			singleFragmentManager.show(BaseFragment.class, requestSmsLoginParams, false);
		} else {
			singleFragmentManager.replaceFramment(BaseFragment.class, requestSmsLoginParams);
		}
	}

	private void requestEmailLoginFragment() {
		PnLog.v(TAG, "requestEmailLoginFragment");
		Bundle requestEmailLoginParams = PnFragmentParamsHelper.getRequestEmailLoginParams(getIntent());
		String extra = getIntent().getStringExtra("extra");
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());

		// The same rule as the SMS page: "bind" adds the page, and any other extra replaces the
		// current one.
		if (TextUtils.equals(extra, "bind")) {
			PnLog.d(TAG, "requestEmailLoginFragment,show");
			singleFragmentManager.show(BaseFragment.class, requestEmailLoginParams, false);
		} else {
			PnLog.d(TAG, "requestEmailLoginFragment,replaceFramment");
			singleFragmentManager.replaceFramment(BaseFragment.class, requestEmailLoginParams);
		}
	}

	private void requestPermissionFragment() {

		PnLog.v(TAG, "requestPermissionFragment()");
		Bundle requestPermissionParams = PnFragmentParamsHelper.getRequestPermissionParams(getIntent());
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
		// The only page shown as PnPermissionFragment, and the only show call here that passes
		// true.
		singleFragmentManager.show(PnPermissionFragment.class, requestPermissionParams, true);
	}

	private void openUrlFragment() {
		PnLog.v(TAG, "openUrlFragment");
		Bundle openUrlParams = PnFragmentParamsHelper.getOpenUrlParams(getIntent());
		SingleFragmentManager singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
		singleFragmentManager.show(BaseFragment.class, openUrlParams, false);
	}

	@Override
	public void onBackPressed() {
		// Back is tried in order: fragment back handlers, then onBackEvent, then the default,
		// which finishes the activity.
		if (PnBackHandlerHelper.handleBackPress(this)){
			// handled by a fragment
		} else if (onBackEvent()) {
			// handled by the current page
		} else {
			super.onBackPressed();
		}
	}

	private boolean onBackEvent(){
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null && fragments.size() > 0) {
			// The last fragment in the manager's list is taken as the current page.
			Fragment currentFragment = fragments.get(fragments.size() - 1);
			if (currentFragment != null && currentFragment.isVisible()) {
				if (currentFragment instanceof BaseFragment) {
					// 1、等待界面 禁止返回
					if(TextUtils.equals(currentFragment.getClass().getName(), PnWaitFragment.class.getName())){
						// 直接弹出是否退出提示框
						PnUtils.isExitGame(this);

						return true;
					}
					PnLog.d(TAG, "onKeyDown: currentFragment: " + currentFragment.getClass().getName());
					// 2、隐藏关闭 禁止返回
					BaseFragment baseFragment = (BaseFragment) currentFragment;
					if (baseFragment.isHiddenClose()) {
						// 直接弹出是否退出游戏提示框
						PnUtils.isExitGame(this);
						return true;
					}
					
					// 3、WebView 有可回退的页面
					PnWebView pnWebView = baseFragment.getPnWebview();
					// canGoBackOrForward(-2) needs at least two entries behind the current one.
					// With history A, B, C at C, it goes back to B. With A, B at B it is false,
					// and the page is treated as unable to go back.
					if (pnWebView != null && pnWebView.canGoBackOrForward(-2)) {
						PnLog.d(TAG, "pnWebView canGoBackOrForward(-2): " +pnWebView.canGoBackOrForward(-2));
						pnWebView.goBack();	// 返回上一页面
						PnLog.d(TAG, "pnWebView canGoBackOrForward(-2): " +pnWebView.canGoBackOrForward(-2));
						return true;
					} else {
						PnLog.d(TAG, "pnWebView can not GoBack!");
						int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
						// Finishes when one back-stack entry or one fragment remains, but still
						// returns false, so onBackPressed also calls the default handler.
						if (backStackEntryCount == 1 || fragments.size() == 1) {
							PnLog.d(TAG, "pnWebView can not GoBack , last one fragment,finish!");
							finish();
						}
					}

				}
			}

			// A top fragment that is neither a BaseFragment nor visible finishes its activity, and
			// false is still returned.
			if (!(currentFragment instanceof BaseFragment) && !currentFragment.isVisible()) {
				Activity activity = currentFragment.getActivity();
				activity.finish();
			}
		}

		return false;
	}

	/**
	 * Read and set from outside; this activity never changes the flag itself.
	 */
	public boolean isPrivateExitFlag() {
		return mPrivateExitFlag;
	}

	public void setPrivateExitFlag(boolean privateExitFlag) {
		mPrivateExitFlag = privateExitFlag;
	}
}
