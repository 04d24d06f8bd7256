/*
 * Handles the SDK's order-creation request. On success it stores the two returned order IDs on the
 * shared BillingWrapper and opens the Google Play purchase sheet for the product given at
 * construction, tagged with those IDs. When the HTTP request fails, or the launch is rejected, the
 * failure is reported through the wrapper.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.core.SdkOrderHttpListener;
import com.lormevel.sdk.utils.SDKConstant;

import java.util.ArrayList;

/**
 * 向SDK请求订单结果监听 成功后拉起Google支付
 */
public final class PurchaseOrderListener implements SdkOrderHttpListener {
    public final BillingWrapper wrapper;
    public final ProductDetails productDetails;

    public PurchaseOrderListener(final BillingWrapper wrapper, final ProductDetails productDetails) {
        this.wrapper = wrapper;
        this.productDetails = productDetails;
    }

    @Override
    public void onHttpSuccess(String pendingOrderId, String cpOrderId) {
        wrapper.pendingOrderId = pendingOrderId;
        wrapper.cpOrderId = cpOrderId;
        // The flow always carries exactly one product; when getSubscriptionOfferDetails() is null,
        // the product is added without an offer token.
        ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        // 订阅商品需要带上第一个优惠的offerToken
        list.add((BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) && productDetails.getSubscriptionOfferDetails() != null
                ? BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                        .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                : BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)).build());
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(list)
                .setIsOfferPersonalized(true).setObfuscatedProfileId(wrapper.pendingOrderId)
                .setObfuscatedAccountId(wrapper.cpOrderId).build();
        BillingResult result = wrapper.billingClient.launchBillingFlow(GameSDKCache.getActivity(), params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The library code is added to SDK_CLIENT_ERROR_PAYMENT_FAILED, so a response code of
            // 3 is reported as that constant plus 3; the same value goes to the server upload and
            // to the wrapper's failure notice.
            int errorCode = result.getResponseCode() + SDKConstant.SDK_CLIENT_ERROR_PAYMENT_FAILED;
            GameSDKCache.uploadPaymentErrorHttpReq(wrapper.pendingOrderId, errorCode);
            wrapper.notifyPurchaseFailed(errorCode);
        }
    }

    @Override
    public void onHttpFail(int code, String msg) {
        // The server's code is passed through unshifted, and no billing flow is started.
        wrapper.notifyPurchaseFailed(code);
    }
}
