/*
 * Interface the game implements to receive SDK results, from init, requests by path, login, logout
 * and account deletion through product queries and payments; GameSDKCache keeps one instance.
 */
package com.lormevel.sdk.core;

import com.lormevel.sdk.billingUtil.BillingProductModel;

import java.util.List;

// Game SDK callback functions
public interface GameSDKCallback {
    void onSDKInitSuccess();

    void onSDKRequestFailed(int code, String serviceMsg, String path);

    void onSDKRequestSuccess(String path);

    void onSDKLoginSuccess(SdkUserModel sdkUserModel);

    void onSDKLogout();

    void onSDKAccountDeletionSuccess();

    void onSDKQueryProductFail(int code);

    void onSDKQueryProductSuccess(List<BillingProductModel> billingProductModelList);

    void onSDKPayFailed(int code, String serviceMsg);

    void onSDKPaySuccess(String orderId, String productId);
}
