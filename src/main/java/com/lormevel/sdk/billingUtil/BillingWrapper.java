/*
 * Runs Google Play in-app purchases for the SDK through one shared BillingClient that the
 * constructor connects at once, with retries after disconnects. A purchase runs in stages:
 * purchaseProduct validates and stores the order fields, fetches the product, and passes both to
 * GameSDKCache.createSdkOrderHttpReq. Store results then arrive in onPurchasesUpdated,
 * processPurchase uploads each completed purchase, and the server's reply decides whether it is
 * acknowledged or consumed. The purchasing flag and lastPurchaseToken are shared across these
 * steps and reset by notifyPurchaseFailed and the upload success path.
 */
package com.lormevel.sdk.billingUtil;

import app.billing.ConsumeListener;
import app.billing.PurchaseAckListener;
import app.billing.PurchaseOrderListener;
import app.billing.PurchaseQueryListener;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.core.SdkUpdatePurchaseListener;
import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingWrapper implements PurchasesUpdatedListener {

    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a half-built
     * instance to another thread.
     */
    public volatile static BillingWrapper instance;

    public static BillingWrapper getInstance() {
        if (instance == null) {
            synchronized (BillingWrapper.class) {
                if (instance == null) {
                    instance = new BillingWrapper();
                }
            }
        }
        return instance;
    }

    public final BillingClient billingClient;

    /**
     * Uses the constructing thread's looper when it has one, otherwise the main looper; the
     * delayed reconnects run there.
     */
    public final Handler mainHandler = new Handler(
            Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

    /**
     * Counts reconnects scheduled after disconnects; the disconnect handler stops at 5 and
     * ensureConnected resets it to 0.
     */
    public int retryCount;

    /**
     * Set only by a fully validated purchaseProduct call and cleared by notifyPurchaseFailed or
     * the upload success path; while set, new purchase requests are dropped.
     */
    public boolean purchasing;

    /**
     * Stored by purchaseProduct so that the asynchronous product-details reply can pass them on;
     * they remain set after a purchase ends and are overwritten by the next one.
     */
    public String productId;
    public String cpOrderId;
    public String cpExtraInfo;
    public String cpExtraParams;

    public String cpAccountId;
    public String cpServerId;
    public String cpRoleId;
    public String productName;
    public String orderAmountUsd;
    public String orderAmountCurrency;

    public BillingWrapper() {
        // Enables pending one-time purchases, so purchases in a pending state can reach
        // onPurchasesUpdated, which reports them as failures.
        billingClient = BillingClient.newBuilder(GameSDKCache.getActivity())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        connectBilling();
    }

    /**
     * Below 5 retries this only checks readiness, because the disconnect handler is already
     * rescheduling. Once 5 are used, it resets the count and starts a new round. Example: after
     * five failed reconnects retryCount is 5, so the next call sets it to 0 and calls
     * connectBilling. Because that connection completes asynchronously, the value returned is
     * readiness at the moment of the check.
     */
    public final boolean ensureConnected() {
        if (!billingClient.isReady()) {
            if (retryCount >= 5) {//超过5次
                retryCount = 0;
                connectBilling();
            }
        }
        return billingClient.isReady();
    }

    public final void connectBilling() {
        // Only a DISCONNECTED client starts a connection, so calls made while a connection is
        // under way or already up start no second one.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingServiceDisconnected() {
                    String msg;
                    // Each disconnect schedules one reconnect 2000 ms later, up to 5 in a row;
                    // later disconnects only log, and ensureConnected has to restart the cycle.
                    if (retryCount < 5) {
                        mainHandler.postDelayed(() -> {
                            BillingWrapper.getInstance().connectBilling();
                        }, 2000);
                        retryCount++;
                        msg = String.format(Locale.CHINA,
                                "startConnection() connection failed, retry %d!", retryCount);
                    } else {
                        msg = "startConnection() connection failed, retry over 5 times!";
                    }
                    GameSDKCache.print(msg);
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    // After a successful setup, owned in-app purchases are queried and handed to a
                    // PurchaseQueryListener for this wrapper; any other response code is only
                    // logged.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        QueryPurchasesParams inAppParams = QueryPurchasesParams
                                .newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();
                        billingClient.queryPurchasesAsync(inAppParams, new PurchaseQueryListener(BillingWrapper.this));
                    } else {
                        GameSDKCache.print(String.format(Locale.CHINA,
                                "startConnection() connect failed code = %d, msg = %s",
                                responseCode, billingResult.getDebugMessage()));
                    }
                }

            });
        }
    }

    public void onResume() {

    }

    /**
     * Builds one query entry per id, all with the same product type; the result goes through
     * ProductDetailsCallback. A null or empty list is only logged and the game gets no callback.
     */
    public void queryProductInfo(List<String> productIdList, String productType) {
        if (productIdList == null || productIdList.size() == 0) {
            GameSDKCache.print("queryProductInfo() Error: productIdList can't be empty!");
            return;
        }

        if (!ensureConnected()) {
            GameSDKCache.getSdkCallback()
                .onSDKQueryProductFail(SDKConstant.SDK_CLIENT_ERROR_PAYMENT_SERVICE_UNAVAILABLE);
            return;
        }

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIdList) {
            QueryProductDetailsParams.Product productQueryItem = QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(id)
                    .setProductType(productType)
                    .build();
            products.add(productQueryItem);
        }
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products).build();
        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsCallback());
    }

    /**
     * Checks run in order: connection, an active purchase, then eight required fields. Only a
     * failed connection reaches the game through onSDKPayFailed; the other checks just log and
     * return, leaving purchasing unchanged.
     */
    public void purchaseProduct(String productId,
                                String productName,
                                String cpOrderId,
                                String cpExtraInfo,
                                String cpExtraParams,
                                String cpAccountId,
                                String cpServerId,
                                String cpRoleId,
                                String orderAmountUsd,
                                String orderAmountCurrency,
                                String productType) {
        if (!ensureConnected()) {
            notifyPurchaseFailed(SDKConstant.SDK_CLIENT_ERROR_PAYMENT_SERVICE_UNAVAILABLE);
            return;
        }
        if (purchasing) {
            GameSDKCache.print("payment in processing!");
            return;
        }
        if (SDKStringUtil.isNullOrEmpty(productId)) {
            GameSDKCache.print("productId can't be empty!");
            return;
        }
        if (SDKStringUtil.isNullOrEmpty(cpAccountId)) {
            GameSDKCache.print("cpAccountId can't be empty!");
            return;
        }
        if (SDKStringUtil.isNullOrEmpty(cpServerId)) {
            GameSDKCache.print("cpServerId can't be empty!");
            return;
        }
        if (SDKStringUtil.isNullOrEmpty(cpRoleId)) {
            GameSDKCache.print("cpRoleId can't be empty!");
            return;
        }
        if (SDKStringUtil.isNullOrEmpty(cpOrderId)) {
            GameSDKCache.print("cpOrderId can't be empty!");
            return;
        }
        if (SDKStringUtil.isNullOrEmpty(productName)) {
            GameSDKCache.print("productName can't be empty!");
            return;
        }
        if (SDKStringUtil.isNullOrEmpty(orderAmountUsd)) {
            GameSDKCache.print("orderAmountUsd can't be empty!");
            return;
        }
        if (SDKStringUtil.isNullOrEmpty(orderAmountCurrency)) {
            GameSDKCache.print("orderAmountCurrency can't be empty!");
            return;
        }
        // The flag is raised only after every check passes, so a rejected call never blocks later
        // purchases.
        this.purchasing = true;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpExtraInfo = cpExtraInfo;
        this.cpExtraParams = cpExtraParams;
        this.cpAccountId = cpAccountId;
        this.cpServerId = cpServerId;
        this.cpRoleId = cpRoleId;
        this.productName = productName;
        this.orderAmountUsd = orderAmountUsd;
        this.orderAmountCurrency = orderAmountCurrency;

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products).build();
        billingClient.queryProductDetailsAsync(queryParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        // Reads the stored fields, not the parameters; while purchasing is set,
                        // purchaseProduct cannot overwrite them. Only the first ProductDetails is
                        // used. An error or an empty list fails the purchase and clears the flag.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                            GameSDKCache.print("start to create order...");//获取到商品
                            GameSDKCache.createSdkOrderHttpReq(BillingWrapper.this.productId,
                                    BillingWrapper.this.cpAccountId,
                                    BillingWrapper.this.cpServerId,
                                    BillingWrapper.this.cpRoleId,
                                    BillingWrapper.this.cpOrderId,
                                    BillingWrapper.this.cpExtraInfo,
                                    BillingWrapper.this.cpExtraParams,
                                    BillingWrapper.this.productName,
                                    BillingWrapper.this.orderAmountUsd,
                                    BillingWrapper.this.orderAmountCurrency,
                                    new PurchaseOrderListener(BillingWrapper.this, list.get(0)));
                            return;
                        }
                        notifyPurchaseFailed(SDKConstant.SDK_CLIENT_ERROR_FAILED_TO_GET_PRODUCT_FROM_STORE);
                    }
                });
    }

    /**
     * Each PURCHASED entry is processed in turn. The first entry in any other state reports
     * SDK_CLIENT_ERROR_PAYMENT_ORDER_IN_PENDING and ends the loop, so later entries are skipped.
     * Any other result, including OK with a null list, adds the response code to
     * SDK_CLIENT_ERROR_PAYMENT_FAILED: USER_CANCELED (1) gives that constant plus 1.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        //BillingClient.BillingResponseCode.OK = 0
        if ((billingResult.getResponseCode()
                == BillingClient.BillingResponseCode.OK) && purchases != null) {
            for (Purchase curPurchase : purchases) {
                if (curPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    processPurchase(curPurchase);
                } else {
                    // Handle pending purchases
                    notifyPurchaseFailed(
                            SDKConstant.SDK_CLIENT_ERROR_PAYMENT_ORDER_IN_PENDING);//订单处于等待态！
                    return;
                }
            }

        } else {
            GameSDKCache.uploadPaymentErrorHttpReq(pendingOrderId,
                    billingResult.getResponseCode() + SDKConstant.SDK_CLIENT_ERROR_PAYMENT_FAILED
            );
            notifyPurchaseFailed(billingResult.getResponseCode() + SDKConstant.SDK_CLIENT_ERROR_PAYMENT_FAILED);
        }
    }

    public String pendingOrderId;
    /**
     * Holds the token of the purchase whose upload is in flight; it is null before the first
     * purchase and empty after a reset.
     */
    public String lastPurchaseToken;//防止重复回调订单成功

    public final void processPurchase(Purchase purchase) {
        GameSDKCache.print(
                "订单的json信息:"
                        + purchase.getOriginalJson()
                        + ",订单的状态purchaseState:"
                        + purchase.getPurchaseState()
        );
        // A repeat of the token already being uploaded is not sent again; the marker is cleared at
        // the same time.
        if (purchase.getPurchaseToken().equals(lastPurchaseToken)) {
            lastPurchaseToken = "";
            GameSDKCache.print("上传订单信息,uploadPaySuccess,此订单处理中了，忽略");
            return;
        }
        lastPurchaseToken = purchase.getPurchaseToken();
        GameSDKCache.uploadPaymentSuccessHttpReq(purchase, new SdkUpdatePurchaseListener() {

            // The server accepted the receipt. The purchase is settled in the store, both flags
            // are cleared, and the order is tracked with the orderAmountUsd from the last
            // purchaseProduct call when the store gave an order id. The game then gets the
            // server's order and account ids.
            @Override
            public void onSuccess(String productId, String sdkOrderId, String gameAccountId) {
                //处理订单消费或者确认。
                consumeOrAcknowledge(BillingWrapper.this, purchase);
                BillingWrapper.this.purchasing = false;
                lastPurchaseToken = "";

                if (purchase.getOrderId() != null) {
                    GameSDKCache.adjustTrackPurchaseEvent(purchase.getOrderId(), BillingWrapper.this.orderAmountUsd);
                }
                GameSDKCache.getSdkCallback().onSDKPaySuccess(sdkOrderId, gameAccountId);
            }

            // For the listed codes the purchase is still acknowledged or consumed in the store;
            // every failure is then reported with the server's code.
            @Override
            public void onFail(String sdkOrderId, int errorCode, String errorMsg) {
                if (errorCode == SDKConstant.SDK_CLIENT_ERROR_PAYMENT_ORDER_NOT_FOUND
                        || errorCode == SDKConstant.SDK_CLIENT_ERROR_PAYMENT_RECEIPT_INVALID
                        || errorCode == SDKConstant.SDK_CLIENT_ERROR_PAYMENT_RECEIPT_USED
                        || errorCode == 13002) {
                    //消费订单
                    consumeOrAcknowledge(BillingWrapper.this, purchase);
                }
                //支付失败
                notifyPurchaseFailed(errorCode);
            }
        });
    }

    /**
     * Acts only on PURCHASED purchases and performs one step per call: an unacknowledged purchase
     * is acknowledged, with PurchaseAckListener getting the result, and an already acknowledged
     * one is consumed.
     */
    public static void consumeOrAcknowledge(BillingWrapper client, final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        String token = purchase.getPurchaseToken();
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
            client.billingClient
                    .acknowledgePurchase(acknowledgePurchaseParams,
                            new PurchaseAckListener(client, purchase));
        } else {
            //订单消费，允许购买
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder().setPurchaseToken(token).build();
            client.billingClient.consumeAsync(consumeParams, new ConsumeListener());
        }
    }

    /**
     * Clears purchasing so that new requests are accepted and clears the token marker so that the
     * next upload is not skipped; every failure kind gets the same message.
     */
    public final void notifyPurchaseFailed(int errorCode) {
        purchasing = false;
        lastPurchaseToken = "";
        GameSDKCache.getSdkCallback().onSDKPayFailed(errorCode, "payment failed or in pending");
    }

}
