/*
 * Receives createSdkOrderHttpReq's result: both order ids, or an error.
 */
package com.lormevel.sdk.core;

public interface SdkOrderHttpListener {
    void onHttpSuccess(String sdkOrderId, String gameOrderId);
    void onHttpFail(int errorCode, String errorMsg);
}
