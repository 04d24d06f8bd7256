/*
 * Runs once a purchase acknowledgement returns: it logs the acknowledge response code, then asks
 * the shared BillingWrapper's client to consume the same purchase by its token, so the item can be
 * bought again, and hands the result to ConsumeListener.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;

/**
 * 触发回执 结果监听 之后进行消耗
 */
public final class PurchaseAckListener implements AcknowledgePurchaseResponseListener {
    public final BillingWrapper wrapper;
    public final Purchase purchase;

    public PurchaseAckListener(final BillingWrapper wrapper,
                               final Purchase purchase) {
        this.wrapper = wrapper;
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        GameSDKCache.print("购买确认 code = " + billingResult.getResponseCode());
        // Consumption is requested whatever the acknowledge code was, failures included; the token
        // comes from the Purchase given at construction.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        wrapper.billingClient.consumeAsync(params, new ConsumeListener());
    }
}
