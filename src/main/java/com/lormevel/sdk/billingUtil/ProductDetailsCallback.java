/*
 * Turns a product-details reply into the SDK's query callback, with the work wrapped in
 * GameSDKUtil.mainThread. Each returned ProductDetails becomes a BillingProductModel, and the
 * resulting list goes to onSDKQueryProductSuccess.
 */
package com.lormevel.sdk.billingUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.utils.GameSDKUtil;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetailsCallback implements ProductDetailsResponseListener {
    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                                         List<ProductDetails> productDetailsList) {
        GameSDKUtil.mainThread(() -> {
            int responseCode = billingResult.getResponseCode();
            // An empty list counts as a failure even when the code is OK, so onSDKQueryProductFail
            // can receive 0; any other code is passed through unchanged.
            if (responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
                ArrayList<BillingProductModel> billResult = new ArrayList<>();
                for (ProductDetails product : productDetailsList) {
                    billResult.add(new BillingProductModel(product));
                }
                GameSDKCache.getSdkCallback().onSDKQueryProductSuccess(billResult);
                return;
            }
            GameSDKCache.getSdkCallback().onSDKQueryProductFail(responseCode);
        });
    }
}
