/*
 * Last step of the purchase chain: receives the billing library's consume result and only logs its
 * response code; nothing else follows from here.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.lormevel.sdk.core.GameSDKCache;

/**
 * 确认消耗品回调
 */
public final class ConsumeListener implements ConsumeResponseListener {
    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String token) {
        GameSDKCache.print("购买消耗 code = " + billingResult.getResponseCode());
    }
}
