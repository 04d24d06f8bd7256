/*
 * Handles the result of a purchase query: when the query succeeds, each purchase in the PURCHASED
 * state is passed to the wrapper's processPurchase, and purchases in other states are skipped.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.lormevel.sdk.billingUtil.BillingWrapper;

import java.util.List;

/**
 * 查询购买记录回调 已支付的购买交由BillingWrapper处理
 */
public final class PurchaseQueryListener implements PurchasesResponseListener {
    public final BillingWrapper wrapper;

    public PurchaseQueryListener(final BillingWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
        // A non-OK response is dropped without a log or a retry, so nothing is processed for that
        // query.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { // 完成支付 即需要回执
                    wrapper.processPurchase(purchase);
                }
            }
        }
    }
}
