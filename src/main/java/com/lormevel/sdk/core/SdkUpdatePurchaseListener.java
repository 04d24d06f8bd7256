/*
 * Receives uploadPaymentSuccessHttpReq's outcome: success with ids, or an error.
 */
package com.lormevel.sdk.core;

public interface SdkUpdatePurchaseListener {
    void onSuccess(String productId, String sdkOrderId,String gameAccountId);
    void onFail(String sdkOrderId, int errorCode,String errorMsg);
}
