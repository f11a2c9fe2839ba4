/*
 * Keeps SDK-wide state in static fields and is set up by initPnProvider, which caches and parses
 * the asset config, starts AppsFlyer attribution, loads a native library, starts the Alibaba cloud
 * push service, records the launcher activity's class name and registers activity lifecycle
 * callbacks. Those callbacks count started activities to track the foreground state. They start
 * and stop a self-reposting handler task that loads the anti-addiction and alive pages into
 * off-screen web views. They also flag a repurchase for the launcher activity and keep weak
 * references to live activities for exitApp. checkAntiAddiction and checkRestartAntiAddiction
 * pause and resume that same task while anti-addiction dialogs are open, using a counter and a
 * message list.
 */
package com.pn.sdk.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance onCreate adds nothing; all setup runs through the static initPnProvider, so the
 * shared fields below stay unset until it is called.
 */
public class PnApplication extends Application {

    private static final String TAG = "PnSDK PnApplication";

    /**
     * Every post of runnable waits this long, so after entering the foreground the first timed
     * check runs one full interval later, not at once.
     */
    private static final int TIMER_INTERVAL = 120000;

    /**
     * 全局的application对象
     */
    public static Application mPnApplication;
    /**
     * 临时缓存信息
     * key:config
     */
    public static Map<String, String> tempCache = new HashMap<>();
    /**
     * 用来控制防沉迷提示框 关掉的时候 恢复pauseDelayed计时操作
     * 有几个防沉迷窗口没有关闭，恢复pauseDelayed计时操作的时候对应有几次
     */
    public static int disableFcmDialogNum = 0;
    /**
     * alive.html 存活定时器
     */
    private static Handler handler = new Handler();
    /**
     * 定时执行任务
     */
    private static final Runnable runnable = new Runnable() {
        // The task re-posts itself as its last step, so one post keeps it repeating until
        // removeCallbacks(runnable) cancels it.
        @Override
        public void run() {
            PnLog.d(TAG, "执行定时任务");
            //定时检查防沉迷提示框
            if (PnUtils.isAntiaddiction()) {
                PnLog.d(TAG, "防沉迷检查");
                // The view is built from the application context and not added to any layout here;
                // the loaded page reaches native code through the JsApi object exposed under the
                // name PnSDKNative.
                PnWebView pnWebView = new PnWebView(mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };
                pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
                pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/antiaddiction.html");

            }
            //存活架构检查
            onAlive();
            // TIMER_INTERVAL is 120000 ms, two minutes. restartDelayed and onActivityStarted use the
            // same delay.
            handler.postDelayed(this, TIMER_INTERVAL);
        }
    };
    /**
     * 应用内的activity计数器
     */
    private static int activityCount = 0;
    /**
     * app是否处于前台
     */
    public static boolean isForeground = false;
    /**
     * 是否回调登录补单
     */
    public static boolean repay = false;
    /**
     * Filled from the "appflyer" config entry by initAppFlyer; when it is empty, AppsFlyer is not
     * started at all.
     */
    private static String AF_DEV_KEY;
    /**
     * 客户端config json配置
     */
    public static JSONObject configJSONObject;
    /**
     * 在当前进程中存活的activity弱引用
     */
    private static ArrayList<WeakReference<Activity>> sActivity = new ArrayList<>();


    /**
     * 触发暂停定时
     */
    private static void pauseDelayed() {
        // removeCallbacks drops every pending post of runnable, so one call stops the chain
        // however it was scheduled.
        if (handler != null) {
            PnLog.d(TAG, "pauseDelayed removeCallbacks");
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 重新恢复/开启
     */
    private static void restartDelayed() {
        // Only posts while in the foreground; if the last dialog closes while in the background,
        // nothing is posted here and the next onActivityStarted posts instead, because the dialog
        // count is then back to 0.
        if (isForeground) {
            if (handler != null) {
                PnLog.d(TAG, "restartDelayed postDelayed");
                handler.postDelayed(runnable, TIMER_INTERVAL);
            }
        }
    }

    /**
     * 防沉迷消息列表
     */
    private static List<String> addictionList = new ArrayList<String>();

    /**
     * Only calls through to the platform; SDK setup happens in initPnProvider.
     */
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Kept for old callers; it only logs and does no setup.
     */
    @Deprecated
    public static void onCreate(Application application) {
        PnLog.d(TAG, "api onCreate，Deprecated");
    }

    /**
     * @param context application context，在provider中调用
     */
    public static void initPnProvider(Context context) {
        PnLog.d(TAG, "initPnProvider()");

        // The context must be an Application instance or this cast throws; every later step reads
        // mPnApplication.
        mPnApplication = (Application) context;
        // 初始化config文件 json
        String configJson = PnUtils.getAssetsJson("pnsdk/config.json");
        PnLog.v(TAG,"configJson: " + configJson);
        // The raw config text is cached in memory and backed up to preferences before parsing, so
        // both copies exist even if the JSON is invalid.
        tempCache.put("config", configJson);//先放入到内存中

        PnSP.put("localConfigJson", configJson);//备份本地config到SP
        try {
            // On a parse failure the exception is only printed, configJSONObject keeps its
            // previous value (null on first run) and init continues.
            configJSONObject = new JSONObject(configJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //初始化AppsFlyer
        initAppFlyer();
        /**
         * 注册Activity的生命周期回调接口
         */
        mPnApplication.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
        /**
         * 初始化oaid
         */
        try {
            PnLog.d(TAG, "初始化oaid");
            // NoClassDefFoundError is caught before Error because it is a subclass; a load failure
            // such as UnsatisfiedLinkError falls to the final Error catch, so init goes on without
            // the library.
            System.loadLibrary("secsdk");
        } catch (NoClassDefFoundError e) {
            PnLog.e(TAG, "System.loadLibrary libmsaoaidsec.so not found!");
            e.printStackTrace();
        } catch (Exception e) {
            PnLog.e(TAG, "System.loadLibrary libmsaoaidsec.so fail!");
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        //初始化阿里推送服务
        initCloudChannel(mPnApplication);
        //记录启动类className到本地
        try {
            PnLog.v(TAG,"获取主页面className");
            // Throws NullPointerException when the package has no launch intent; the catch then
            // leaves "mainClassName" unset, so the resume and pause checks compare against "" and
            // match no activity.
            String mainClassName = mPnApplication.getPackageManager().getLaunchIntentForPackage(mPnApplication.getPackageName()).getComponent().getClassName();
            if (!TextUtils.isEmpty(mainClassName)) {
                PnLog.d(TAG, "mainClassName: " + mainClassName);
                PnSP.put("mainClassName", mainClassName);
            }
        } catch (Exception e) {
            PnLog.e(TAG,"获取主页面className发生异常");
            e.printStackTrace();
        }
        //请求多语言接口
        Api.getInstance().requestMultilingualText();
    }

    private static void initAppFlyer() {
        // Reads the dev key from the config loaded just before, so this must run after the config
        // has been cached.
        AF_DEV_KEY = PnConfigParameterUtil.getConfig("appflyer");
        PnLog.d(TAG, "AF_DEV_KEY: " + AF_DEV_KEY);
        if (TextUtils.isEmpty(AF_DEV_KEY)) {
            PnLog.e(TAG, "appflyer key is empty , initAppFlyer return! "); //没配置直接return
            return;
        }

        // Every callback only logs; no conversion or attribution data is stored.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    PnLog.d(TAG, "AppFlyer,attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                PnLog.e(TAG, "AppFlyer,error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    PnLog.d(TAG, "AppFlyer,attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                PnLog.e(TAG, "AppFlyer,error onAttributionFailure : " + errorMessage);
            }
        };

        // init must come before start; both use the application registered in initPnProvider.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, mPnApplication.getApplicationContext());
        AppsFlyerLib.getInstance().start(mPnApplication);

        //控制台打印log信息
        if (PnUtils.isPrivateTrackLog()) {
            PnLog.d(TAG, "AppsFlyerLib setDebugLog true");
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        //取guid作为ta_distinct_id
        String guid = PnUtils.getGuid();
        // An empty or missing guid skips the extra data, and AppsFlyer runs without
        // ta_distinct_id.
        if (!TextUtils.isEmpty(guid)) {
            PnLog.d(TAG, "Origin guid: " + guid);
            // Hyphens are stripped, e.g. "ab-12-cd" becomes "ab12cd".
            String parseUid = guid.replaceAll("-", "");
            PnLog.d(TAG, "After parsing guid: " + parseUid);
            HashMap<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("ta_distinct_id", parseUid);
            // Attaches the cleaned id under ta_distinct_id as additional data for AppsFlyer.
            AppsFlyerLib.getInstance().setAdditionalData(eventValues);
        }
    }

    /**
     * The whole body sits in a Throwable catch, so a missing push library or any failure here is
     * logged and does not stop initPnProvider.
     */
    private static void initCloudChannel(Context applicationContext) {
        PnLog.v(TAG, "ali cloud push, initCloudChannel");
        try {
            String alipushID = PnConfigParameterUtil.getConfig("alipush_id");
            String alipushSecret = PnConfigParameterUtil.getConfig("alipush_secret");
            PnLog.d(TAG, "AlipushId: " + alipushID + ", AlipushSecret: ***");
            // Both the id and the secret are required; if either is empty, no channel is created
            // and push is not started.
            if (TextUtils.isEmpty(alipushID) || TextUtils.isEmpty(alipushSecret)) {
                PnLog.w(TAG, "Alipush没有配置，return！");
                return;
            }
            // The notification channel is created before the push service is initialised.
            createNotificationChannel(applicationContext);
            PushInitConfig pushInitConfig = new PushInitConfig.Builder()
                    .application(mPnApplication).appKey(alipushID).appSecret(alipushSecret).build();
            PushServiceFactory.init(pushInitConfig);

            final CloudPushService pushService = PushServiceFactory.getCloudPushService();
            // Registration is asynchronous; only on success is the push device id stored under
            // "oneToken".
            pushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    PnLog.d(TAG, "Init AliCloudchannel success");
                    PnSP.put("oneToken", pushService.getDeviceId());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    PnLog.e(TAG, "Init AliCloudchannel failed! errorcode:" + errorCode + ", errorMessage:" + errorMessage);
                }
            });

            //通知栏icon设置
            int icon = -1;
            try {
                // The small icon comes from the manifest meta-data entry named in the getInt call
                // below; without meta-data it stays -1.
                ApplicationInfo appInfo = mPnApplication.getPackageManager().getApplicationInfo(mPnApplication.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo == null || appInfo.metaData == null) {
                    icon = -1;
                } else {
                    // getInt returns the -1 default when the key is absent.
                    icon = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // -1 means no icon was configured, so the push library's own icon is left in place.
            if (icon != -1) {
                pushService.setNotificationSmallIcon(icon);
            }
        } catch (java.lang.Throwable e) {
            PnLog.e(TAG, "初始化ali失败，检查是否缺少包！");
            e.printStackTrace();
        }
    }

    /**
     * android 8.0 以上需要自己选择channel实例化NotificationManager
     *
     * @param context
     */
    private static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26 (O); on older devices this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PnLog.d(TAG, "createNotificationChannel()");
            // NOTIFICATION_SERVICE is the Context constant, reachable here because this class
            // extends Application.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // 通知渠道的id
            String id = "ALI";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = "Notification";
            // 用户可以看到的通知渠道的描述
            String description = "";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id is "ALI" with high importance, so its notifications can pop up on
            // screen.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //最后在notificationmanager中创建该通知渠道
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * A new callback object is built on each call; initPnProvider registers it once.
     */
    private static Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Every created activity is recorded for exitApp, and a multilingual text request
                // is made each time.
                PnLog.i(TAG, "Lifecycle>>> onActivityCreated: " + activity);
                //记录activity
                add(activity);
                //请求多语言接口
                Api.getInstance().requestMultilingualText();
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityStarted: " + activity);
                // activityCount counts activities started but not yet stopped. Only the step from
                // background to foreground runs the block below.
                activityCount++;
                // Example: with activity A started, count 1, starting B makes it 2 but skips this
                // block because isForeground is already true.
                if (!isForeground) {
                    PnLog.i(TAG, "app into forground");
                    isForeground = true;
                    //已登录且配置了facebook时需要补单
                    if (Api.isSigned() && FacebookHelper.hasFacebookAppId()) {
                        // Set when the app comes to the front with a signed-in user and a Facebook
                        // app id; the launcher activity's resume checks it.
                        repay = true;
                    }
                    //app从后台切换到前台恢复防沉迷定时
                    if (handler != null && disableFcmDialogNum <= 0) {
                        // One post per foreground entry, paired with the removeCallbacks in
                        // onActivityStopped, so only one chain runs. While an anti-addiction
                        // dialog is open the timer stays paused; its close restarts it.
                        handler.postDelayed(runnable, TIMER_INTERVAL);
                    }
                    // The alive page loads at once on foreground entry, while the timed run first
                    // fires one interval later.
                    onAlive();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityResumed: " + activity);
                // These values are read for the log lines below; only componentName takes part in
                // the check.
                String localClassName = activity.getLocalClassName();
                String componentName = activity.getComponentName().getClassName();
                String spMainClassName = (String) PnSP.get("mainClassName", "");
                PnLog.d(TAG, "localClassName: " + localClassName);
                PnLog.d(TAG, "componentName: " + componentName);
                PnLog.d(TAG, "spMainClassName: " + spMainClassName);
                PnLog.d(TAG,"PnMainActivity.class.getName(): " + PnMainActivity.class.getName());
                
                // Only the launcher activity recorded in initPnProvider matches, since both sides
                // are fully qualified class names from getClassName.
                if (componentName.equals(spMainClassName)) {
                    PnLog.d(TAG, "主页面resumed!");
                    if (repay) {
                        PnLog.d(TAG, "主页面重回前台resumed!");
                        // Runs each time the launcher activity resumes while repay is true; this
                        // code does not reset it.
                        Api.onRePurchasesDelayed(activity);
                    }
                    /**
                     * toutiao sdk初始化后需要绑定 activity 进行使用相关功能
                     */
                    if (DataHelper.hasToutiaoConfig()) {
                        PnLog.d(TAG, "has toudiao,AppLog.onResume()");
                        try {
                            // Throwable is caught so a missing AppLog class on the classpath does
                            // not crash the resume callback.
                            AppLog.onResume(activity);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityPaused: " + activity);
                String componentName = activity.getComponentName().getClassName();
                String spMainClassName = (String) PnSP.get("mainClassName", "");
                // Mirrors the resume check so AppLog gets a pause only for the same launcher
                // activity.
                if (componentName.equals(spMainClassName)) {
                    if (DataHelper.hasToutiaoConfig()) {
                        PnLog.d(TAG, "has toudiao,AppLog.onPause()");
                        try {
                            AppLog.onPause(activity);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityStopped: " + activity);
                //如果当前app在后台
                activityCount--;
                // Example: A and B started give a count of 2; A stops, leaving 1, so nothing
                // changes; B stops, leaving 0, so the app counts as background and the timer is
                // cancelled.
                if (!isForegroundAppValue()) {
                    isForeground = false;
                    PnLog.i(TAG, "app into background ");
                    //app切换到后台停止计时器
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                PnLog.i(TAG, "Lifecycle>>> onActivitySaveInstanceState: " + activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityDestroyed: " + activity);
                //PnMainActivity销毁时判断是否要退出app
                if (TextUtils.equals(activity.getComponentName().getClassName(), PnMainActivity.class.getName())) {
                    //设置了退出标记
                    if (((PnMainActivity) activity).isPrivateExitFlag()) {
                        // With the exit flag set, the user is signed out first and the whole
                        // process then ends in exitApp.
                        PnLog.e(TAG, "onActivityDestroyed(): exitApp! privateEXITFlag:true");
                        PnSDK.signOut(activity);
                        exitApp();
                    } else {
                        PnLog.d(TAG, "onActivityDestroyed(), privateEXITFlag:false");
                    }
                    //防沉迷界面关闭时
                    FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                    if (fragmentManager != null) {
                        // The fragment in R.id.frameLayout is cast to BaseFragment; a fragment of
                        // another type there would throw ClassCastException.
                        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.frameLayout);
                        if (baseFragment != null && baseFragment.isHiddenClose()) {
                            //防沉迷回退状态的时候退出app
                            if (PnUtils.getAAStatus().equals("restricted")) {
                                PnLog.w(TAG, "onActivityDestroyed(),防沉迷状态，退出app！");
                                exitApp();
                            } else {
                                PnLog.d(TAG, "onActivityDestroyed(),不是防沉迷状态");
                            }
                        } else if (baseFragment != null) {
                            PnLog.d(TAG, "onActivityDestroyed(), baseFragment.isHiddenClose(): " + baseFragment.isHiddenClose());
                        } else {
                            PnLog.d(TAG, "onActivityDestroyed(), baseFragment is null!");
                        }
                    } else {
                        PnLog.d(TAG, "fragmentManager is null");
                    }
                }
                // Reached when exitApp was not called, since exitApp ends the process before
                // returning.
                remove(activity);
            }
        };
    }


    /**
     * 动态检查权限
     *
     * @param activity
     */
    private static void checkPermission(Activity activity) {
        // If either permission is missing, both are requested together with request code 0; any
        // exception is only printed.
        PnLog.d(TAG, "checkPermission");
        try {
            int readPhoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

            int writePhoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if ((readPhoneState != PackageManager.PERMISSION_GRANTED) ||
                    (writePhoneState != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否完全在后台了,程序进入后台的时候activityCount为0
     *
     * @return
     */
    private static boolean isForegroundAppValue() {
        // The app counts as foreground while at least one started activity has not yet stopped.
        return activityCount > 0;
    }

    /**
     * 记录activity
     *
     * @param activity
     */
    private static void add(Activity activity) {
        // A null activity is ignored, so the list never gets a reference to null.
        if (activity != null) {
            WeakReference<Activity> weakReference = new WeakReference<>(activity);
            sActivity.add(weakReference);
        }
    }

    /**
     * activity销毁的时候
     *
     * @param activity
     */
    private static void remove(Activity activity) {
        // Compares by identity and removes only the first match; the break ends the loop before
        // the shrunken list could be indexed past its end.
        int count = sActivity.size();
        for (int i = 0; i < count; i++) {
            WeakReference<Activity> weakReference = sActivity.get(i);
            if (weakReference.get() == activity) {
                sActivity.remove(weakReference);
                break;
            }
        }
    }

    /**
     * 结束所有记录的activity并退出进程
     */
    public static void exitApp() {
        PnLog.w(TAG, "exitApp()");
        // References already cleared by the garbage collector return null and are skipped; only
        // live activities are finished.
        for (int i = 0; i < sActivity.size(); i++) {
            Activity activity = sActivity.get(i).get();
            if (activity != null) {
                PnLog.w(TAG,"exitApp finish(): " + activity.getLocalClassName());
                activity.finish();
            }
        }

        // The list is emptied before System.exit(0) ends the process.
        if (sActivity != null && sActivity.size() > 0) {
            sActivity.clear();
        }
        //杀掉游戏进程
        System.exit(0);
    }

    /**
     * Returns true only for a new message with the disable_fcm_dialog marker. Example: the first X
     * raises the count to 1, pauses the timer and returns true, but the same X again returns false
     * and leaves the count at 1.
     */
    public static boolean checkAntiAddiction(String message) {
        PnLog.d(TAG, "**--checkAntiAddiction--**");//防沉迷
        boolean skip = false;
        if (!TextUtils.isEmpty(message) && message.contains("disable_fcm_dialog")) {
            //防沉迷，不执行
            PnLog.d(TAG, "checkAntiAddiction contains: disable_fcm_dialog");
            if (!addictionList.contains(message)) {
                addictionList.add(message);
                disableFcmDialogNum++;
                PnLog.d(TAG, "checkAntiAddiction , pauseDelayed , disableFcmDialogNum: " + disableFcmDialogNum);
                pauseDelayed();
                skip = true;
            }
        }
        return skip;
    }

    /**
     * Each closed dialog lowers the count by one. Example: with 2 open, the first close leaves 1
     * and nothing restarts, and the second leaves 0, clears the list and calls restartDelayed. At
     * 0 it returns early, so this method never drives the count below zero.
     */
    public static void checkRestartAntiAddiction() {
        PnLog.d(TAG, "**--checkRestartAntiAddiction--**");
        if (disableFcmDialogNum <= 0) {
            PnLog.d(TAG, "checkRestartAntiAddiction donot need checkRestart! disableFcmDialogNum: " + disableFcmDialogNum);
            return;
        }
        disableFcmDialogNum--;
        PnLog.d(TAG, "checkRestartAntiAddiction , closed addiction, disableFcmDialogNum: " + disableFcmDialogNum);
        if (disableFcmDialogNum <= 0) {
            addictionList.clear();//说明之前提示框都已经被关闭了，所以清空当前防沉迷列表
            // 再重新计时
            PnLog.d(TAG, "checkRestartAntiAddiction , restartDelayed!");
            restartDelayed();
        }
    }

    /**
     * 在主线程上执行 存活接口
     */
    private static void onAlive() {
        // The page load is handed to JsUtils.executeMain so the web view is created on the main
        // thread, as Android requires for WebView.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "onAlive(),execute alive.html");
                PnWebView pnWebView = new PnWebView(mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };
                pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
                pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/alive.html");
            }
        });
    }
}
