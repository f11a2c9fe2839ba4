/*
 * Converts Huawei IAP purchase and product records into Google Play Billing Purchase and
 * SkuDetails objects, so code written against the Billing types can consume Huawei results. Each
 * single-item converter copies selected fields into a JSONObject under the key names it sets, then
 * builds the Billing object from that JSON string. The list converters return null for a null list
 * and otherwise skip any element whose conversion returns null, so the output keeps input order
 * but can be shorter than the input.
 */
package com.pn.sdk.huawei;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiToGoogleHelper {

    private static final String TAG = "PnSDK HuaweiToGoogleHelper";

    /**
     * A null element converts to null and is skipped, so only converted purchases are logged and
     * added.
     */
    public static List<Purchase> convertInAppPurchaseDataListToPurchaseList(List<InAppPurchaseData> inAppPurchaseDataList) {
        if (null == inAppPurchaseDataList) {
            PnLog.w(TAG,"convertInAppPurchaseDataListToPurchaseList(inAppPurchaseDataList), inAppPurchaseDataList is null,return null!");
            return null;
        }

        List<Purchase> purchaseList = new ArrayList<>();
        for (InAppPurchaseData inAppPurchaseData: inAppPurchaseDataList) {
            Purchase purchase = convertInAppPurchaseDataToPurchase(inAppPurchaseData);
            if (null != purchase) {
                PnLog.d(TAG, "inAppPurchaseData.getProductId(): " + inAppPurchaseData.getProductId());
                purchaseList.add(purchase);
            }
        }

        return purchaseList;
    }

    /**
     * Returns null for null input or when building the JSON throws; otherwise a Purchase whose
     * JSON holds the fields written below.
     */
    public static Purchase convertInAppPurchaseDataToPurchase(InAppPurchaseData inAppPurchaseData) {
        Purchase purchase = null;

        if (null == inAppPurchaseData) {
            PnLog.d(TAG,"inAppPurchaseData is null, return null");
            return purchase;
        }

        boolean subValid = inAppPurchaseData.isSubValid();
        String orderID = inAppPurchaseData.getOrderID();
        String productId = inAppPurchaseData.getProductId();
        String packageName = inAppPurchaseData.getPackageName();
        long purchaseTime = inAppPurchaseData.getPurchaseTime();
        inAppPurchaseData.getExpirationDate();
        int purchaseState = inAppPurchaseData.getPurchaseState();
        String purchaseToken = inAppPurchaseData.getPurchaseToken();
        int quantity = inAppPurchaseData.getQuantity();
        boolean autoRenewing = inAppPurchaseData.isAutoRenewing();
        String developerPayload = inAppPurchaseData.getDeveloperPayload();
        inAppPurchaseData.getAccountFlag();
        inAppPurchaseData.getSubscriptionId();
        inAppPurchaseData.getProductName();
        inAppPurchaseData.getPayOrderId();
        inAppPurchaseData.getPayType();
        inAppPurchaseData.getPrice();
        inAppPurchaseData.getOriPurchaseTime();
        inAppPurchaseData.getOriSubscriptionId();
        inAppPurchaseData.getPurchaseType();
        inAppPurchaseData.getRenewPrice();
        inAppPurchaseData.getRenewStatus();
        inAppPurchaseData.getResumeTime();
        inAppPurchaseData.getRetryFlag();
        inAppPurchaseData.getTrialFlag();
        inAppPurchaseData.getApplicationId();
        inAppPurchaseData.getCancelledSubKeepDays();
        inAppPurchaseData.getCancellationTime();
        inAppPurchaseData.getCancelReason();
        inAppPurchaseData.getCancelTime();
        inAppPurchaseData.getCancelWay();
        inAppPurchaseData.getConsumptionState();
        inAppPurchaseData.getCountry();
        inAppPurchaseData.getCurrency();
        inAppPurchaseData.getDaysLasted();
        inAppPurchaseData.getDeferFlag();
        inAppPurchaseData.getDeveloperChallenge();
        inAppPurchaseData.getExpirationIntent();
        inAppPurchaseData.getGraceExpirationTime();
        inAppPurchaseData.getIntroductoryFlag();
        inAppPurchaseData.getKind();
        inAppPurchaseData.getLastOrderId();
        inAppPurchaseData.getNotifyClosed();
        inAppPurchaseData.getNumOfDiscount();
        inAppPurchaseData.getNumOfPeriods();
        inAppPurchaseData.getPriceConsentStatus();
        inAppPurchaseData.getProductGroup();
        inAppPurchaseData.isSubValid();

        try {
            JSONObject purchaseJson = new JSONObject();
            purchaseJson.put("orderId",orderID);
            purchaseJson.put("packageName",packageName);
            purchaseJson.put("productId",productId);
            purchaseJson.put("purchaseTime",purchaseTime);

            // Huawei purchase state mapped to the Google Purchase value; other values are kept as they are
            int pState = purchaseState;
            // For example, a Huawei state of 3 becomes PENDING, 1 and 2 both become
            // UNSPECIFIED_STATE, and an unlisted value such as 5 is written through unchanged.
            switch (purchaseState) {
                case 0:
                    pState = Purchase.PurchaseState.PURCHASED;
                    break;
                case 1:
                    pState = Purchase.PurchaseState.UNSPECIFIED_STATE;
                    break;
                case 2:
                    pState = Purchase.PurchaseState.UNSPECIFIED_STATE;
                    break;
                case 3:
                    pState = Purchase.PurchaseState.PENDING;
                    break;
            }
            purchaseJson.put("purchaseState", pState);

            purchaseJson.put("purchaseToken",purchaseToken);
            purchaseJson.put("autoRenewing",autoRenewing);
            // The acknowledged key takes the isSubValid() result read above.
            purchaseJson.put("acknowledged", subValid);
            purchaseJson.put("quantity",quantity);
            purchaseJson.put("developerPayload",developerPayload);

            String jsonStr = purchaseJson.toString();
            // Built with an empty signature string, so the JSON above is the only purchase data
            // the Purchase carries.
            purchase = new Purchase(jsonStr,"");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return purchase;
    }

    /**
     * Same pattern as the purchase list: a null list gives null, and each product that
     * createSkuDetails cannot convert is logged and left out.
     */
    public static List<SkuDetails> convertProductInfoListToSkuDetailsList(List<ProductInfo> productInfoList) {
        if (null == productInfoList) {
            PnLog.w(TAG,"convertProductInfoListToSkuDetailsList(productInfoList), productInfoList is null,return null!");
            return null;
        }

        List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (ProductInfo productInfo : productInfoList) {
            SkuDetails skuDetails = createSkuDetails(productInfo);
            if (null != skuDetails) {
                skuDetailsList.add(skuDetails);
            } else {
                PnLog.e(TAG, "生成skuDetails时发生错误。");
            }
        }

        return skuDetailsList;
    }

    /**
     * Returns null for null input or when the JSON cannot be built or parsed; otherwise a
     * SkuDetails read back from the JSON assembled here.
     */
    private static SkuDetails createSkuDetails(ProductInfo productInfo) {
        if (null == productInfo) {
            PnLog.w(TAG,"productInfo is null,return null!");
            return null;
        }

        PnLog.d(TAG, "createSkuDetails() , 查询到的ProductId: " + productInfo.getProductId());

        productInfo.getStatus();

        String productId = productInfo.getProductId();
        int priceType = productInfo.getPriceType();
        long priceAmountMicros = productInfo.getMicrosPrice();
        String price = productInfo.getPrice();
        long originalPriceAmountMicros = productInfo.getOriginalMicroPrice();
        String originalPrice = productInfo.getOriginalLocalPrice();
        String priceCurrencyCode = productInfo.getCurrency();
        String productName = productInfo.getProductName();
        String productDesc = productInfo.getProductDesc();
        String subPeriod = productInfo.getSubPeriod();
        String subSpecialPrice = productInfo.getSubSpecialPrice();
        long subSpecialPriceMicro = productInfo.getSubSpecialPriceMicros();
        String subSpecialPeriod = productInfo.getSubSpecialPeriod();
        int subSpecialPeriodCycles = productInfo.getSubSpecialPeriodCycles();
        String subFreeTrialPeriod = productInfo.getSubFreeTrialPeriod();
        productInfo.getSubGroupId();
        productInfo.getSubGroupTitle();
        productInfo.getSubProductLevel();
        productInfo.getOfferUsedStatus();

        SkuDetails skuDetails = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The type key holds Huawei's integer price type as it is.
            jsonObject.put("type", priceType);
            jsonObject.put("productId",productId);
            jsonObject.put("description",productDesc);
            jsonObject.put("title",productName);
            // Micro amounts are copied unchanged, with no unit conversion, beside the formatted
            // price strings.
            jsonObject.put("price_amount_micros",priceAmountMicros);
            jsonObject.put("price",price);
            jsonObject.put("original_price",originalPrice);
            jsonObject.put("original_price_micros",originalPriceAmountMicros);
            // The subscription keys are always written, including for products whose subscription
            // getters return nothing.
            jsonObject.put("freeTrialPeriod",subFreeTrialPeriod);
            jsonObject.put("subscriptionPeriod", subPeriod);
            jsonObject.put("introductoryPriceCycles", subSpecialPeriodCycles);
            jsonObject.put("introductoryPricePeriod",subSpecialPeriod);
            jsonObject.put("introductoryPriceAmountMicros", subSpecialPriceMicro);
            jsonObject.put("introductoryPrice",subSpecialPrice);
            jsonObject.put("price_currency_code",priceCurrencyCode);

            String json = jsonObject.toString();
            PnLog.v(TAG, "createSkuDetails(), jsonSkuDetails: " + json);
            // The SkuDetails constructor parses the string again and can throw JSONException,
            // which the catch below also covers, leaving the result null.
            skuDetails = new SkuDetails(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return skuDetails;
    }
}
