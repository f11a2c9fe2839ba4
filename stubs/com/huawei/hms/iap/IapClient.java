// Stand-in for Huawei IAP's client (com.huawei.hms.iap.IapClient); not Huawei's code.
// It answers from IapStore through hmf Tasks: the environment is ready, and the cashier ends unpaid
// (the user cancels, 60000) unless a test set the outcome.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

public class IapClient {
    private final Context context;

    IapClient(Context context) {
        this.context = context;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return done(new IsEnvReadyResult());
    }

    public Task<IsSandboxActivatedResult> isSandboxActivated(IsSandboxActivatedReq req) {
        return done(new IsSandboxActivatedResult());
    }

    /** The store's products of the request's priceType whose ids are in its list. */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return done(new ProductInfoResult(IapStore.products(req.getPriceType(), req.getProductIds())));
    }

    /** A status whose resolution is the cashier; its answer comes back in the Intent of onActivityResult. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent answer = IapStore.purchase(context.getPackageName(), req.getProductId(), req.getPriceType());
        int resultCode = IapClientHelper.parseRespCodeFromIntent(answer) == IapStore.PAID ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        return done(new PurchaseIntentResult(new Status(0, "success", resultCode, answer)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(IapClientHelper.parseRespCodeFromIntent(data),
                data.getStringExtra(IapStore.EXTRA_DATA), data.getStringExtra(IapStore.EXTRA_SIGNATURE));
    }

    /** Gives up an owned purchase; fails with status 60052 when the token isn't owned. */
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        String consumed = IapStore.consume(req.getPurchaseToken());
        if (consumed == null) {
            Task<ConsumeOwnedPurchaseResult> task = new Task<>();
            task.setException(new IapApiException(new Status(IapStore.NOT_OWNED, "product not owned")));
            return task;
        }
        return done(new ConsumeOwnedPurchaseResult(consumed));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return done(new OwnedPurchasesResult(IapStore.getPurchases(req.getPriceType()), IapStore.signatures(req.getPriceType())));
    }

    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        return done(new StartIapActivityResult(req));
    }

    private static <T> Task<T> done(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }
}
