/*
 * Drives Huawei account sign-in for an Activity and hands each outcome to an ILoginListener. A
 * single helper instance from getInstance keeps one AccountAuthService, and each sign-in method
 * replaces it with a service built for its own parameters, so signOut and cancelAuthorization act
 * on whichever service was built last. Interactive sign-ins start the service's sign-in intent
 * under one request code, and the host Activity must forward its results to onActivityResult,
 * which parses the account and calls the listener. Silent sign-in reports success directly and,
 * when its task fails with an ApiException, falls back to the same interactive intent.
 */
package com.pn.sdk.huawei;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnLog;

public class HuaweiLoginHelper {
    private String TAG  = "PnSDK HuaweiLoginHelper";
    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully built
     * helper once another thread has published it.
     */
    private static volatile HuaweiLoginHelper instance;
    private AccountAuthService service;
    /**
     * Shared by all three interactive flows; onActivityResult uses it to pick out this helper's
     * results from the host Activity's other results.
     */
    private final int REQUEST_CODE_SIGN_IN = 8888;

    /**
     * Set only by SignInIdToken; the authorization-code and silent flows keep whatever listener an
     * earlier SignInIdToken call left, and if none was ever set their results are only logged.
     */
    private ILoginListener loginListener;

    private final String SIGN_IN_MODE_ID_TOKEN = "idToken";
    private final String SIGN_IN_MODE_AUTHORIZATION_CODE = "authorizationCode";
    private final String SIGN_IN_MODE_SILENT = "Silent";

    /**
     * Records which of the three sign-in methods ran most recently; each one overwrites it before
     * starting.
     */
    private String signInModeType = "";

    /**
     * The first service asks for an ID token. SignInIdToken builds such a service again, as another
     * sign-in method may have replaced it.
     */
    private HuaweiLoginHelper(Activity activity) {
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.
                DEFAULT_AUTH_REQUEST_PARAM).setIdToken().createParams();
        // 初始化华为登录的接口服务
        service = AccountAuthManager.getService(activity, authParams);
    }

    /**
     * The Activity is used only when the first call builds the helper; later calls return that
     * same instance and ignore their argument.
     */
    public  static HuaweiLoginHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (HuaweiLoginHelper.class) {
                if (instance == null) {
                    instance = new HuaweiLoginHelper(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Logs the account of a silent sign-in that succeeded and reports it to the listener left by an
     * earlier SignInIdToken call, if any.
     */
    private void dealWithResultOfSignIn(AuthAccount authAccount) {
        PnLog.i(TAG,"dealWithResultOfSignIn()");

        if (null == authAccount) {
            PnLog.w(TAG,"authAccount is null, return!");
            return;
        }

        PnLog.i(TAG, "authAccount.toString(): " + authAccount.toString());
        PnLog.i(TAG, "accountFlag:" + authAccount.getAccountFlag());
        PnLog.i(TAG, "display name:" + authAccount.getDisplayName());
        PnLog.i(TAG, "photo uri string:" + authAccount.getAvatarUriString());
        PnLog.i(TAG, "photo uri:" + authAccount.getAvatarUri());
        PnLog.i(TAG, "email:" + authAccount.getEmail());
        PnLog.i(TAG, "openid:" + authAccount.getOpenId());
        PnLog.i(TAG, "unionid:" + authAccount.getUnionId());
        // Tokens are not written to the log, only whether they are present
        PnLog.i(TAG, "idToken:" + (TextUtils.isEmpty(authAccount.getIdToken()) ? "empty" : "***"));
        PnLog.i(TAG, "serverAuthCode:" + (TextUtils.isEmpty(authAccount.getAuthorizationCode()) ? "empty" : "***"));
        // Success is reported with an empty error string, the same argument order onActivityResult
        // uses.
        if (null != loginListener) {
            loginListener.onLoginResult(true, authAccount.getOpenId(), authAccount.getIdToken(), authAccount.getAuthorizationCode(), "");
        }
    }

    /**
     * The listener is stored before the intent starts because onActivityResult reads it when the
     * result comes back.
     */
    public void SignInIdToken(final Activity activity, ILoginListener listener) {
        PnLog.i(TAG,"SignInIdToken()");
        loginListener = listener;
        signInModeType = SIGN_IN_MODE_ID_TOKEN;
        // Builds the ID-token service again: SignInAuthorizationCode or SignInSilent may have
        // replaced it with one that asks for no ID token.
        service = AccountAuthManager.getService(activity, new AccountAuthParamsHelper(AccountAuthParams.
                DEFAULT_AUTH_REQUEST_PARAM).setIdToken().createParams());
        // The result arrives in the host Activity's onActivityResult and reaches the listener only
        // if that Activity forwards it to this helper.
        activity.startActivityForResult(service.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Takes no listener, so the result goes to the one left by an earlier SignInIdToken; with
     * none, onActivityResult returns without parsing it.
     */
    public void SignInAuthorizationCode(Activity activity) {
        PnLog.i(TAG, "SignInAuthorizationCode()");
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAuthorizationCode().createParams();
        signInModeType = SIGN_IN_MODE_AUTHORIZATION_CODE;
        service = AccountAuthManager.getService(activity, authParams);
        activity.startActivityForResult(service.getSignInIntent(),REQUEST_CODE_SIGN_IN);
    }

    public void SignInSilent(final Activity activity) {
        PnLog.i(TAG,"SignInSilent()");
        // Default parameters with neither setIdToken nor setAuthorizationCode, unlike the other
        // two sign-in methods.
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .createParams();
        signInModeType = SIGN_IN_MODE_SILENT;
        // 初始化华为登录的接口服务
        service = AccountAuthManager.getService(activity, authParams);
        // 执行静默登录
        Task<AuthAccount> task = service.silentSignIn();
        // 使用异步方式获取执行结果
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            // Success goes through dealWithResultOfSignIn, not onActivityResult, so no activity
            // result is involved on this path.
            @Override
            public void onSuccess(AuthAccount authAccount) {
                // 静默登录成功，用户已登录
                dealWithResultOfSignIn(authAccount);
            }
        });
        // Only an ApiException opens the sign-in page; any other failure ends here without
        // starting an intent or calling the listener.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 静默登录失败，弹出登录页面
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    PnLog.w(TAG, "sign failed status:" + apiException.getStatusCode());

                    // 获取登录信息并跳转到登录页面
                    Intent intent = service.getSignInIntent();

                    // Sets the intent.extra.isfullscreen extra to true before launching, with the
                    // same request code as the other flows so onActivityResult handles the
                    // outcome.
                    intent.putExtra("intent.extra.isfullscreen", true);
                    activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
                }
            }
        });
    }

    /**
     * Signs out of the service built by the most recent sign-in method; completion is only logged,
     * whether it succeeded or failed, and no listener is called.
     */
    public void signOut() {
        PnLog.i(TAG, "signOut()");
        Task<Void> signOutTask = service.signOut();
        signOutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                PnLog.i(TAG,"huawei signOut complete");
            }
        });
    }

    /**
     * The outcome is only logged: success logs a line, an ApiException failure logs its status
     * code, and any other failure logs nothing.
     */
    public void cancelAuthorization(Activity activity){
        PnLog.i(TAG, "cancelAuthorization()");
        service.cancelAuthorization()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()){
                            PnLog.i(TAG, "onSuccess: ");
                        } else {
                            //取消失败
                            Exception exception = task.getException();
                            if (exception instanceof ApiException) {
                                int statusCode = ((ApiException) exception).getStatusCode();
                                PnLog.i(TAG, "onFailure: " + statusCode);
                            }
                        }
                    }
                });
    }

    /**
     * Only results carrying REQUEST_CODE_SIGN_IN are parsed, so the host can forward every result
     * here; each parsed result calls the listener exactly once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, "onActivityResult()");
        if (requestCode !=  REQUEST_CODE_SIGN_IN) {
            PnLog.d(TAG,"not huawei login,return");
            return;
        } else if (null == loginListener) {
            PnLog.e(TAG, "loginListener is null, return!");
            return;
        }

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            // The listener receives (success, openId, idToken, authorizationCode, error message);
            // the token and the code are null when the sign-in did not ask for them.
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                // The sign-in is successful, and the user's ID information is obtained.
                AuthAccount authAccount = authAccountTask.getResult();

                String openId = authAccount.getOpenId();
                String idToken = authAccount.getIdToken();

                PnLog.i(TAG, "openid:" + openId);
                PnLog.i(TAG, "idToken:" + (TextUtils.isEmpty(idToken) ? "empty" : "***"));

                // A task that succeeds but yields an empty openId is still reported as a failure,
                // with empty strings for every value.
                if (TextUtils.isEmpty(openId)) {
                    loginListener.onLoginResult(false, "","","","华为登录获取openid失败！");
                } else {
                    loginListener.onLoginResult(true,openId,idToken,authAccount.getAuthorizationCode(),"");
                }
            } else {
                // The sign-in failed.
                Exception exception = authAccountTask.getException();
                // A failed task with no exception is reported with a fixed error text instead of a
                // message.
                if (null == exception) {
                    PnLog.e(TAG, "sign in failed,exception is null.");
                    loginListener.onLoginResult(false, "", "", "", "华为登录发生未知异常.");
                    return;
                }
                // An ApiException's message is passed to the listener and its status code is
                // logged; any other exception type also passes its message, after which its stack
                // trace is printed.
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException)exception;
                    if (null != apiException) {
                        PnLog.e(TAG, "huawei sign in failed statusCode:" + apiException.getStatusCode() + "  message：" + apiException.getMessage());
                        loginListener.onLoginResult(false, "", "","", apiException.getMessage());
                    } else {
                        PnLog.e(TAG, "huawei sign in failed exception is null! ");
                        loginListener.onLoginResult(false, "", "","", "华为登录发生未知异常.");
                    }
                } else {
                    loginListener.onLoginResult(false, "", "","",exception.getMessage());
                    PnLog.e(TAG, "sign in failed , exception: " + exception.getMessage());
                    exception.printStackTrace();
                }
            }
        }
    }
}
