/*
 * Wraps the in-app purchase client for product lookup, launching purchases, consuming purchases,
 * listing owned purchases, opening subscription pages and a sandbox check. Each call sends a
 * request object to Iap.getIapClient and reports the Task's success or failure to one of the
 * listener interfaces declared below. Purchases are two-phase. gotoPay stores an
 * OnActivityResultCallBack under REQUEST_CODE_PAY and opens the checkout screen. The host then
 * passes the screen's result to onActivityResult on the same instance, which removes and calls
 * that callback. Product queries for the negative price types chain one request per type, adding
 * each type's results to a shared list.
 */
package com.pn.sdk.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class HuaweiIAPHelper {
    /**
     * Log tag passed to every PnLog call in this class.
     */
    private final String TAG = "PnSDK HuaweiIAPHelper";
    /**
     * Request code for the checkout screen. onActivityResult uses it to tell payment results
     * apart, so it must differ from REQUEST_CODE_LOGIN and any other request code the host
     * activity uses.
     */
    private final int REQUEST_CODE_PAY = 6666;
    /**
     * Request code used when the login page from isEnvReady is started; onActivityResult only
     * parses that result.
     */
    private final int REQUEST_CODE_LOGIN = 7777;
    /**
     * Pending purchase callbacks keyed by request code. gotoPay is the only writer and
     * onActivityResult the only remover, so there is at most one pending callback per code.
     */
    private HashMap<Integer, OnActivityResultCallBack> mCallBackMap;

    /**
     * Passed by queryWithProductsByIds. It hits the default case of the type switch in
     * queryProductsDetailsAsync, so it means one query with price type 0 and no chained follow-up
     * queries.
     */
    public static final int ALL_PRICE_TYPE = 0;

    private static volatile HuaweiIAPHelper mInstance;

    /**
     * Codes this helper sends to listeners. The negative values mark failures found here.
     * Listeners may also receive raw status codes taken from IapApiException, so both ranges can
     * reach the same onFailureListener.
     */
    public interface IapResponseCode {

        int OK = 0;

        int UNKNOWN_ERROR = -5;

        int RESOLUTION_NOT_START = -1;

        int START_RESOLUTION_EXCEPTION = -2;

        int PURCHASE_INTENT_RESULT_STATUS_NULL = -3;

        int PURCHASE_INTENT_RESULT_NULL = -4;
    }

    /**
     * Double-checked lazy init. The volatile field makes sure a thread that sees the instance also
     * sees its finished constructor.
     */
    public static HuaweiIAPHelper getInstance() {
        if (mInstance == null) {
            synchronized (HuaweiIAPHelper.class) {
                if (mInstance == null) {
                    mInstance = new HuaweiIAPHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * The constructor is public, so other instances can exist, each with its own callback map. A
     * payment result only reaches its callback if onActivityResult is called on the instance that
     * ran gotoPay.
     */
    public HuaweiIAPHelper() {
        mCallBackMap = new HashMap<>();
    }

    /**
     * Only lists consumable purchases (price type 0). Owned non-consumables and subscriptions are
     * not returned here.
     */
    public void getPendingTransaction(Activity activity, final InAppPurchaseDataListener listener) {
        obtainOwnedConsumablePurchases(activity, listener);
    }

    /**
     * Unlike queryProductDetailsAsync, this does not check isEnvReady first. The listener always
     * gets either converted SkuDetails or null: null for no products, an empty result or any
     * failure.
     */
    public void queryWithProductsByIds(final Activity activity, final List<String> productIdList, final ISkuDetailsResponseListener skuResponseListener) {
        if (productIdList != null) {
            PnLog.d(TAG, "productIdList:" + productIdList.toString());
        }
        PnLog.d(TAG, "queryWithProductsByIds(),invoke isSandboxActivated()");
        // Starts an independent request whose outcome is only logged. The product query below does
        // not wait for it.
        isSandboxActivated(activity);
        // 查询消耗型类商品
        PnLog.v(TAG, "华为查询充值项信息");
        // ALL_PRICE_TYPE leads to a single price-type-0 query. A null accumulator tells
        // queryProductsDetailsAsync to start a new result list.
        queryProductsDetailsAsync(activity, productIdList, ALL_PRICE_TYPE, null, new HuaweiIAPHelper.IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                //华为查询商品返回处理

                if (productInfoList == null) {
                    PnLog.w(TAG, "queryWithProductIds(), result is null!");
                    skuResponseListener.onSkuDetailsResponse(null);
                    return;
                }
                PnLog.d(TAG, "queryWithProductIds(), result size is:" + productInfoList.size());
                // Turns each ProductInfo into a SkuDetails so the result fits
                // ISkuDetailsResponseListener.
                List<SkuDetails> skuDetailsList = HuaweiToGoogleHelper.convertProductInfoListToSkuDetailsList(productInfoList);
                skuResponseListener.onSkuDetailsResponse(skuDetailsList);
            }

            @Override
            public void onFailureListener(int returnCode) {
                skuResponseListener.onSkuDetailsResponse(null);
                PnLog.e(TAG, "queryWithProductIds(), query productInfoList failed, code:" + returnCode);
            }
        });
    }

    //开发者集成华为支付SDK后，可以通过该方法向华为服务器查询开发者在AppGallery Connect平台配置的商品。
    private void loadProduct(Activity activity, List<String> productIds, int priceType, final HuaweiIAPHelper.IProductInfoListListener productInfoListListener) {
        // priceType must already be in the IAP service's 0/1/2 form; callers translate from the
        // negative form first.
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        // The client is built from the given activity on every call; this class does not cache it.
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // An empty product list is reported as a null success, not an empty list, so
                // downstream code only has to check for null.
                if (result != null && !result.getProductInfoList().isEmpty()) {
                    List<ProductInfo> productList = result.getProductInfoList();
                    productInfoListListener.onSuccessListener(productList);
                } else {
                    productInfoListListener.onSuccessListener(null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures that are not IapApiException are mapped to UNKNOWN_ERROR. IAP failures
                // keep the status code from the IAP service.
                int returnCode = 0;
                if (e instanceof IapApiException) {
                    returnCode = ((IapApiException) e).getStatusCode();
                    PnLog.e(TAG, "查询充值项信息，returnCode: " + returnCode);
                } else {
                    PnLog.e(TAG, "查询充值项发生外部错误");
                    e.printStackTrace();
                    returnCode = IapResponseCode.UNKNOWN_ERROR;
                }
                productInfoListListener.onFailureListener(returnCode);
            }
        });
    }

    /**
     * Asks for a single product after the environment check succeeds. If the check fails, the
     * listener gets the check's code, such as RESOLUTION_NOT_START when a login page was opened,
     * and the caller has to query again after logging in.
     */
    public void queryProductDetailsAsync(final Activity activity, final String productId, final int priceType, final HuaweiIAPHelper.IProductInfoListListener listener) {
        isEnvReady(activity, new IAPListener() {
            @Override
            public void onSuccessListener() {
                List<String> listId = new ArrayList<>();
                listId.add(productId);
                queryProductsDetailsAsync(activity, listId, priceType, null, listener);
            }

            @Override
            public void onFailureListener(int returnCode) {
                PnLog.d(TAG, "华为支付环境还没准备好，确认是否登录。" + returnCode);
                listener.onFailureListener(returnCode);
            }
        });
    }

    //准备好环境之后调用  priceType : 0、1、2
    private void queryProductsDetailsAsync(final Activity activity, final List<String> productIdList, final int priceType, final List<ProductInfo> productInfoList, final HuaweiIAPHelper.IProductInfoListListener listener) {
        PnLog.d(TAG, String.format(Locale.CHINA, "queryProductsDetailsAsync(), priceType: %s", priceType));
        if (productIdList != null) {
            PnLog.v(TAG, "productIdList size: " + productIdList.size());
            for (String productId : productIdList) {
                PnLog.v(TAG, "productId:" + productId);
            }
        }
        //-2无耗型商品   -1 消耗型商品，   -3订阅商品
        int queryPriceType = priceType;
        // Turns the negative chain codes into IAP price types. For example, -1 sends a type 0
        // request, and its callback then calls again with -2 (type 1) and then -3 (type 2). Any
        // other value, such as 0, 1 or 2, goes to the service as is and ends the chain after one
        // request.
        switch (priceType) {
            case -1:
                queryPriceType = 0;
                break;
            case -2:
                queryPriceType = 1;
                break;
            case -3:
                queryPriceType = 2;
                break;
            default:
                break;
        }
        // One list is created by the first call and passed down the recursive calls, so products
        // from all chained types build up in the same list.
        final List<ProductInfo> finalHasProductInfoList = productInfoList == null ? new ArrayList<>() : productInfoList;

        loadProduct(activity, productIdList, queryPriceType, new HuaweiIAPHelper.IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                // A null or empty response adds nothing but does not stop the chain.
                if (productInfoList != null && productInfoList.size() > 0) {
                    PnLog.d(TAG, "query productInfoList size:" + productInfoList.size());
                    finalHasProductInfoList.addAll(productInfoList);
                    PnLog.d(TAG, "finalHasProductInfoList size:" + finalHasProductInfoList.size());
                }
                // Moves to the next type whatever the current step returned; only the last step in
                // the chain reports to the caller.
                if (priceType == -1) {
                    queryProductsDetailsAsync(activity, productIdList, -2, finalHasProductInfoList, listener);
                } else if (priceType == -2) {
                    queryProductsDetailsAsync(activity, productIdList, -3, finalHasProductInfoList, listener);
                } else {
                    if (finalHasProductInfoList.size() > 0) {
                        listener.onSuccessListener(finalHasProductInfoList);
                    } else {
                        listener.onSuccessListener(null);
                    }
                }
            }

            @Override
            public void onFailureListener(int returnCode) {
                // A failure at step -1 or -2 is skipped so the remaining types are still queried.
                if (priceType == -1) {
                    queryProductsDetailsAsync(activity, productIdList, -2, finalHasProductInfoList, listener);
                } else if (priceType == -2) {
                    queryProductsDetailsAsync(activity, productIdList, -3, finalHasProductInfoList, listener);
                } else {
                    // At the last step, earlier results win over the failure. For example, if
                    // types 0 and 1 return two products and type 2 fails, the listener still gets
                    // success with the two products. Only when nothing was found does it get this
                    // last step's return code.
                    if (finalHasProductInfoList.size() > 0) {
                        listener.onSuccessListener(finalHasProductInfoList);
                    } else {
                        listener.onFailureListener(returnCode);
                    }
                }
            }
        });
    }

    /**
     * priceType goes into the request unchanged, so callers pass the IAP 0/1/2 form here, not the
     * negative chain codes. iapListener only reports whether the checkout screen could be started.
     * The purchase outcome comes later through activityResultCallBack.
     */
    public void gotoPay(final Activity activity, String productId, int priceType, final IAPListener iapListener, final OnActivityResultCallBack activityResultCallBack) {
        PnLog.i(TAG, String.format(Locale.CHINA, "gotoPay(%s , %s)", productId, priceType));
        PurchaseIntentReq req = new PurchaseIntentReq();
        // 购买商品参数列表可以在AppGallery Connect网站获取。
        req.setProductId(productId);
        // 商品类型列表可以在AppGallery Connect网站获取。
        req.setPriceType(priceType);
        PnLog.i(TAG, "call createPurchaseIntent");
        // Failures are reported as PURCHASE_INTENT_RESULT_NULL or
        // PURCHASE_INTENT_RESULT_STATUS_NULL when the result or its status is missing,
        // RESOLUTION_NOT_START when there is no resolution, START_RESOLUTION_EXCEPTION when
        // starting the screen throws, and the IAP status code or UNKNOWN_ERROR when the task
        // fails.
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                PnLog.i(TAG, "createPurchaseIntent, onSuccess");
                if (result == null) {
                    PnLog.e(TAG, "result is null");
                    iapListener.onFailureListener(IapResponseCode.PURCHASE_INTENT_RESULT_NULL);
                } else {
                    Status status = result.getStatus();
                    if (status == null) {
                        PnLog.e(TAG, "status is null");
                        iapListener.onFailureListener(IapResponseCode.PURCHASE_INTENT_RESULT_STATUS_NULL);
                    } else {
                        if (status.hasResolution()) {
                            try {
                                PnLog.d(TAG, "启动华为IAP收银台");
                                // Success is reported before the screen is started, so it means
                                // "checkout available", not "paid".
                                iapListener.onSuccessListener();
                                // Registered before starting the screen so the callback is in the
                                // map by the time the result arrives. A second gotoPay before that
                                // result replaces the earlier callback.
                                mCallBackMap.put(REQUEST_CODE_PAY, activityResultCallBack);
                                // 开发者拉起华为IAP的支付界面。
                                status.startResolutionForResult(activity, REQUEST_CODE_PAY);
                            } catch (IntentSender.SendIntentException e) {
                                PnLog.e(TAG, "启动华为IAP收银台发生错误: " + e.getMessage());
                                iapListener.onFailureListener(IapResponseCode.START_RESOLUTION_EXCEPTION);
                            }
                        } else {
                            PnLog.e(TAG, "没有启动华为IAP收银台的意图");
                            iapListener.onFailureListener(IapResponseCode.RESOLUTION_NOT_START);
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "拉起支付页面失败：" + e.getMessage());
                if (e instanceof IapApiException) {
                    int returnCode = ((IapApiException) e).getStatusCode();
                    iapListener.onFailureListener(returnCode);
                    PnLog.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                } else {
                    iapListener.onFailureListener(IapResponseCode.UNKNOWN_ERROR);
                }
            }
        });
    }

    /**
     * The host activity has to forward its results here; otherwise purchase callbacks never run.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (data != null) {
                // Return values are not used, so a finished login starts nothing else; callers
                // repeat their request themselves.
                IapClientHelper.parseRespCodeFromIntent(data);
                IapClientHelper.parseCarrierIdFromIntent(data);
            }
        }
        if (requestCode == REQUEST_CODE_PAY) {
            // Returns before removing the callback, so a cancelled or empty result leaves the
            // callback registered until the next gotoPay replaces it.
            if (data == null) {
                PnLog.e(TAG, "华为支付onActivityResult has error!");
                return;
            }
            // Removing rather than reading means each registered callback runs at most once.
            OnActivityResultCallBack callBack = mCallBackMap.remove(requestCode);
            // data为支付成功后返回的Intent。
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            callBack.onPurchaseResultCallBack(purchaseResultInfo);
        }
    }

    //消耗商品
    public void consumeOwnedPurchase(final Context context, String purchaseToken) {
        PnLog.i(TAG, "consumeOwnedPurchase()");
        // An empty or null token is only logged. Neither this early return nor the async success
        // or failure is reported to the caller.
        if (TextUtils.isEmpty(purchaseToken)) {
            PnLog.e(TAG, "purchaseToken is empty,return!");
            return;
        }
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // 在调用消耗型商品发货接口时，需要携带此前调用obtainOwnedPurchases接口成功后获得的PurchaseToken。
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(context).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // The success is only logged. The caller gets no completion signal, so delivery
                // must not depend on this callback.
                PnLog.i(TAG, "consumeOwnedPurchase success, 完成消费。" + result.getConsumePurchaseData());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "消费失败：" + e.getMessage());
                // The IAP status code is logged; non-IAP exceptions are printed.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    PnLog.e(TAG, "消费失败,returnCode: " + returnCode);
                } else {
                    PnLog.e(TAG, " 消费失败，发生异常");
                    e.printStackTrace();
                }
            }
        });
    }

    public void obtainOwnedUnacknowledgePurchase(Activity activity, InAppPurchaseDataListener listener) {
    }

    //消耗品
    public void obtainOwnedConsumablePurchases(Activity activity, InAppPurchaseDataListener listener) {
        // Price type 0 asks the service for consumables, matching the log label in
        // obtainOwnedOtherPurchases.
        obtainOwnedOtherPurchases(activity, 0, listener);
    }

    //非消耗品
    public void obtainOwnedNoConsumablePurchases(Activity activity, InAppPurchaseDataListener listener) {
        // Price type 1 asks for non-consumables.
        obtainOwnedOtherPurchases(activity, 1, listener);
    }

    //订阅品
    public void obtainOwnedSubscriptionPurchases(Activity activity, InAppPurchaseDataListener listener) {
        // Price type 2 asks for subscriptions.
        obtainOwnedOtherPurchases(activity, 2, listener);
    }

    /**
     * Sends the listener either a list of paid purchases or null. Null is sent when the result or
     * its data list is missing and also on any failure. An empty list means the query succeeded
     * but no entry was both parseable and paid.
     */
    private void obtainOwnedOtherPurchases(final Activity activity, final int priceType, final InAppPurchaseDataListener listener) {
        if (priceType == 0) {
            PnLog.i(TAG, "obtainOwnedOtherPurchases()," + "priceType: IN_APP_CONSUMABLE");
        }
        if (priceType == 1) {
            PnLog.i(TAG, "obtainOwnedOtherPurchases()," + "priceType: IN_APP_NONCONSUMABLE");
        }
        if (priceType == 2) {
            PnLog.i(TAG, "obtainOwnedOtherPurchases()," + "priceType: IN_APP_SUBSCRIPTION");
        }
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(). " + priceType);
                // Only the data list is null-checked; the signature list is read by the same
                // index.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    List<InAppPurchaseDataMy> ownedList = new ArrayList<>();
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // Each purchase string is paired with the signature at the same position,
                        // so the two lists are assumed to be aligned and of equal length.
                        String inAppSignature = result.getInAppSignature().get(i);
                        try {
                            // An entry that fails JSON parsing is logged and left out; the loop
                            // goes on with the rest.
                            InAppPurchaseDataMy inAppPurchaseDataBean = new InAppPurchaseDataMy(inAppPurchaseData, inAppSignature);
                            // 只处理已支付状态的订单
                            if (inAppPurchaseDataBean.getPurchaseState() == 0) {
                                ownedList.add(inAppPurchaseDataBean);
                            }
                        } catch (JSONException e) {
                            PnLog.e(TAG, "new InAppPurchaseData(inAppPurchaseData) has JSONException!");
                            e.printStackTrace();
                        }

                    }
                    PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess()," + "Owned size: " + ownedList.size());
                    listener.onResultListener(ownedList);
                } else {
                    PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess()," + "Owned is null!");
                    listener.onResultListener(null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                PnLog.e(TAG, "obtainOwnedOtherPurchases onFailure()");
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    PnLog.e(TAG, "IapApiException, statusCode: " + status.getStatusCode() + " ,statusMessage: " + status.getStatusMessage());
                } else {
                    e.printStackTrace();
                }
                // Every failure ends with a null result after logging, so listeners always hear
                // back on this path.
                listener.onResultListener(null);
            }
        });
    }

    /**
     * Reports success once the service confirms a usable account environment. The login-required
     * status (60050) with a resolution opens the login page and reports RESOLUTION_NOT_START. The
     * unsupported-region status (60054) passes its own code through. Non-IAP exceptions become
     * UNKNOWN_ERROR.
     */
    private void isEnvReady(Activity activity, final IAPListener listener) {
        PnLog.d(TAG, "isEnvReady()");
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            public void onSuccess(IsEnvReadyResult result) {
                // Success depends only on the task succeeding; the carrier id is logged and not
                // checked.
                PnLog.d(TAG, "运营商编号: " + result.getCarrierId());
                listener.onSuccessListener();

            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    if (status.getStatusCode() == 60050) {
                        // 账号未登录
                        if (status.hasResolution()) {
                            try {
                                // 开发者拉起华为IAP返回的登录页，用户登录成功完成登录操作，再重新调用IAP的createPurchaseIntent接口即可完成支付操作。
                                PnLog.w(TAG, "账号未登录，启动IAP返回的登录页面");
                                status.startResolutionForResult(activity, REQUEST_CODE_LOGIN);
                                // Reported right after the login page starts, so the caller treats
                                // this attempt as failed. The login outcome goes to
                                // onActivityResult under REQUEST_CODE_LOGIN and does not resume
                                // the query.
                                listener.onFailureListener(IapResponseCode.RESOLUTION_NOT_START);
                            } catch (IntentSender.SendIntentException exp) {
                                PnLog.e(TAG, "SendIntentException:  " + exp.getMessage());
                                // If the login page cannot be started, the caller gets
                                // START_RESOLUTION_EXCEPTION instead.
                                listener.onFailureListener(IapResponseCode.START_RESOLUTION_EXCEPTION);
                                exp.printStackTrace();
                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                        // 用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中
                        PnLog.w(TAG, "用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中");
                        listener.onFailureListener(status.getStatusCode());
                    }
                } else {
                    listener.onFailureListener(IapResponseCode.UNKNOWN_ERROR);
                    PnLog.e(TAG, "isEnvReady发生外部异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Product query results. On success the list is null or non-empty, never empty. On failure the
     * code is an IAP status or an IapResponseCode value.
     */
    public interface IProductInfoListListener {
        void onSuccessListener(List<ProductInfo> productInfoList);

        void onFailureListener(int returnCode);
    }

    /**
     * Outcome of a step with no payload, such as the environment check or starting checkout.
     */
    public interface IAPListener {
        void onSuccessListener();

        void onFailureListener(int returnCode);
    }

    /**
     * Receives the parsed checkout result. Called only for REQUEST_CODE_PAY results whose Intent
     * is non-null.
     */
    public interface OnActivityResultCallBack {
        void onPurchaseResultCallBack(PurchaseResultInfo purchaseResultInfo);
    }

    /**
     * Owned purchase results; see obtainOwnedOtherPurchases for when the list is null or empty.
     */
    public interface InAppPurchaseDataListener {
        void onResultListener(List<InAppPurchaseDataMy> ownedList);
    }

    //启动通用AppGallery Connect活动
    public void startIapManagerActivity(Activity activity) {
        // The empty product id is ignored because startIapActivity only sets it for the edit type.
        startIapActivity(activity, StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY, "");
    }

    //启动特定商品的订阅编辑活动
    public void startIapEditActivity(Activity activity, String priceId) {
        // priceId is sent as the subscription product id of the page to open.
        startIapActivity(activity, StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY, priceId);
    }

    private void startIapActivity(Activity activity, int type, String priceId) {
        StartIapActivityReq req = new StartIapActivityReq();
        // 待启动页面的类型代码， 可通过StartIapActivityReq类获取
        req.setType(type);
        // The product id is only attached for the edit page; other types open without it.
        if (type == StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY) {
            req.setSubscribeProductId(priceId);
        }
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                PnLog.d(TAG, "startIapActivity() onSuccess");
                // A null result opens nothing and, like a failure, is not reported to the caller.
                if (result != null) {
                    // 通过StartIapActivityResult对象提供的方法启动IAP的活动
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures are only logged and the exception is not kept, so the caller cannot
                // find out why no page opened.
                PnLog.e(TAG, "startIapActivity() onFailure");
            }
        });
    }

    //判断华为支付环境是否是沙盒
    public void isSandboxActivated(Activity activity) {
        // The sandbox state is not returned or stored: success and failure only produce log lines,
        // and callers get no value back.
        PnLog.i(TAG, "isSandboxActivated()");
        IsSandboxActivatedReq req = new IsSandboxActivatedReq();
        Task<IsSandboxActivatedResult> task = Iap.getIapClient(activity).isSandboxActivated(req);
        task.addOnSuccessListener(new OnSuccessListener<IsSandboxActivatedResult>() {
            @Override
            public void onSuccess(IsSandboxActivatedResult result) {
                PnLog.d(TAG, "isSandboxActivated success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "isSandboxActivated fail");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    // The status code and message are logged; non-IAP exceptions print their stack
                    // trace instead.
                    PnLog.e(TAG, "判断沙盒失败：returnCode：" + apiException.getStatusCode() + "  message：" + apiException.getMessage());
                } else {
                    PnLog.e(TAG, "判断沙盒失败其他外部错误");
                    e.printStackTrace();
                }
            }
        });
    }
}
