/*
 * Holds the SDK-wide state: a lazily created singleton with the app context, settings and user
 * model, plus static fields for the current Activity, Application, callback, logger and ready
 * flags. init() must run first, because print, getSdkHost and the payment requests read
 * instance.setting and instance.mApplicationContext. A purchase starts with createSdkOrderHttpReq,
 * which posts the order to the host picked from the stored region. After the purchase,
 * uploadPaymentSuccessHttpReq checks the signature locally and either posts success or reports the
 * failure through uploadPaymentErrorHttpReq. updateSdkUserInfo writes login data to local storage
 * and rebuilds the user model from it.
 */
package com.lormevel.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.lormevel.sdk.billingUtil.BillingSecurity;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.network.SDKHttpErrorModel;
import com.lormevel.sdk.network.SDKHttpRequestCallback;
import com.lormevel.sdk.network.SDKHttpRequestUtil;
import com.lormevel.sdk.network.SDKHttpResponseModel;
import com.lormevel.sdk.utils.ILogger;
import com.lormevel.sdk.utils.Logger;
import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKDeviceInfoUtil;
import com.lormevel.sdk.utils.SDKJsonUtil;
import com.lormevel.sdk.utils.SDKLocalStorage;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONObject;

public class GameSDKCache {

    //<editor-fold desc="Property">
    // Unique Instance of the SDK
    public static volatile GameSDKCache instance = null;

    /**
     * Weak, so caching the Activity does not keep it from being collected; readers must expect
     * get() to return null.
     */
    public static WeakReference<Activity> activityRef;

    /**
     * Filled on first successful lookup in getApplication and then returned directly; init does
     * not set it.
     */
    public static Application application;

    public static GameSDKCallback sdkCallback;

    public SdkUserModel mSdkUserInfo;

    public Context mApplicationContext;

    public GameSDKSetting setting;

    /**
     * Guards init against a second run; it is set only at the end of init, so an init that throws
     * part-way can be called again.
     */
    public static boolean initStarted = false;

    /**
     * Set together with initStarted; initSuccess also needs a non-null callback before it reports
     * true.
     */
    public static boolean sdkReady = false;

    /**
     * Created only by getLogger, while getSdkHost and adjustTrackPurchaseEvent use this field
     * directly, so getLogger has to have run before those calls.
     */
    public static Logger logger;

    //</editor-fold>

    //<editor-fold desc="Unique Instance">

    public static GameSDKCache getInstance() {
        // Double-checked locking: the outer check avoids locking once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (GameSDKCache.class) {
                if (instance == null) {
                    instance = new GameSDKCache();
                }
            }
        }
        return instance;
    }

    //</editor-fold>

    public static GameSDKCallback getSdkCallback() {
        return sdkCallback;
    }

    public static void setSdkCallback(GameSDKCallback callback) {
        sdkCallback = callback;
    }

    public boolean isGuestAccount() {
        // Compares the stored account type with the guest constant; mSdkUserInfo is first set by
        // init, so this needs init to have run.
        return mSdkUserInfo.getAccountType() == SDKConstant.SDK_GUEST_ACCOUNT;
    }

    // Get the current Activity object
    public static Activity getActivity() {
        // Null when no Activity was stored or the stored one was collected; that case is logged
        // before returning.
        Activity result = activityRef != null ? activityRef.get() : null;
        if (result == null) {
            GameSDKCache.print("Error: getActivity is null！");
        }
        return result;
    }

    public static void setActivity(final Activity activity) {

        if (activity == null) {
            GameSDKCache.print("Error: setActivity() Activity is null！");
            return;
        }

        // A live reference is kept as it is; a new Activity replaces it once the old one has
        // finished or been collected.
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            // For example, if the first Activity is finishing when a second one is passed in, the
            // second replaces it; if the first is still live, the call keeps it.
            activityRef = new WeakReference<>(activity);
        }
    }

    // Get Application
    public static Application getApplication() {

        if (application != null) {
            return application;
        }

        try {
            // Looks up the current Application by reflection on ActivityThread, so no Context is
            // needed; any failure is logged and the cached field, possibly null, is returned.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Object app = activityThreadClass.getMethod("getApplication").invoke(activityThread);
            if (app != null) {
                application = (Application) app;
            } else {
                GameSDKCache.print("getApplication Failed！");
            }
        } catch (Exception e) {
            GameSDKCache.print("getApplication Failed！Error:\n" + e.getMessage());
            e.printStackTrace();
        }
        return application;
    }

    public static void print(String str) {
        // Relies on getInstance() and init() having run: a null instance or setting throws
        // NullPointerException.
        if (!instance.setting.isRelease()) {
            Log.d("SDKLogger", String.format(Locale.CHINA,
                            "\n-----------SDKLogger Start Version %s-----------%s\n\n%s\n\n-----------SDKLogger End-----------\n",
                            getGameSDKVersion(), Thread.currentThread().getName(), str));
        }
    }

    public static String getGameSDKVersion() {
        // Shown in the header of every debug log block written by print.
        return "0.0.3";
    }

    public static boolean initSuccess() {
        if (sdkCallback == null) {
            GameSDKCache.print("please set sdk callback can not be null!");
        }
        // True only after init has completed and a callback is set; a missing callback is also
        // logged.
        return sdkReady && sdkCallback != null;
    }

    public void updateSdkServerRegionWithRegion(String region) {
        // Stored under "sdkServerRegion", which getSdkHost reads on each call, so the change
        // applies from the next request.
        SDKLocalStorage.saveValue(mApplicationContext, "sdkServerRegion", region);
    }

    public static String getSdkHost() {
        // Read from storage on every call; an empty or missing region falls back to EUR, which
        // maps to the global host.
        String region = SDKLocalStorage.getValue(instance.mApplicationContext,"sdkServerRegion");
        if(SDKStringUtil.isNullOrEmpty(region)){
            region = GameSDKSetting.GAME_SDK_APP_SERVER_REGION_EUR;
        }
        String serverHost = instance.getServerHostUrlByRegion(region);
        logger.info("sdkHost=%s,region=%s",serverHost,region);
        return serverHost;
    }

    public String getServerHostUrlByRegion(String region){
        // Matches regions case-sensitively: "jp" picks the JP sandbox or production host by
        // environment, while "na", "eur", "sea" and any unknown value reach the global host.
        switch (region){
            case GameSDKSetting.GAME_SDK_APP_SERVER_REGION_JP:{
                // The environment must be set, since equals is called on it; with "sandbox" the JP
                // sandbox host is returned, with anything else the JP production host.
                return setting.getEnvironment().equals(GameSDKSetting.ENVIRONMENT_SANDBOX)?
                        "https://sdk-sandbox-jp.gamesdk.example":"https://sdk-production-jp.gamesdk.example";
            }
            case GameSDKSetting.GAME_SDK_APP_SERVER_REGION_NA:
            case GameSDKSetting.GAME_SDK_APP_SERVER_REGION_EUR:
            case GameSDKSetting.GAME_SDK_APP_SERVER_REGION_SEA:
            default:{
                // All other regions use the global production host, also in sandbox
                setting.getEnvironment().equals(GameSDKSetting.ENVIRONMENT_SANDBOX);
                return "https://sdk-production-global.gamesdk.example";
            }
        }
    }

    public static void adjustTrackPurchaseEvent(String orderId, String orderAmountUSD){
        GameSDKCache.logger.info("adjustTrackPurchaseEventStart,orderId=%s,orderAmountUSD=%s",orderId,orderAmountUSD);
        // The event token comes from the manifest meta-data; without a token or an amount, nothing
        // is tracked.
        String adjustPurchaseEventToken = SDKDeviceInfoUtil.getMetaDataVal(instance.mApplicationContext, "adjust_purchase_event_token");
        GameSDKCache.logger.info("adjustPurchaseEventToken=%s",adjustPurchaseEventToken);
        if(!SDKStringUtil.isNullOrEmpty(adjustPurchaseEventToken) && !SDKStringUtil.isNullOrEmpty(orderAmountUSD)){
            AdjustEvent adjustEvent = new AdjustEvent(adjustPurchaseEventToken);
            adjustEvent.setOrderId(orderId);
            // The amount is taken as cents, e.g. "499" becomes 4.99 USD; a non-numeric amount
            // throws NumberFormatException here, which this method does not catch.
            double setRevenueUSD = Double.parseDouble(orderAmountUSD) / 100.0;
            adjustEvent.setRevenue(setRevenueUSD, "USD");
            Adjust.trackEvent(adjustEvent);
            GameSDKCache.logger.info("adjustTrackPurchaseEventDone,orderId=%s,setRevenueUSD=%s", orderId,setRevenueUSD);
        }
    }

    public static void createSdkOrderHttpReq(String cpProductId, String sdkGameAccountId, String sdkAccountServerId,
                                      String sdkGameRoleId, String cpOrderId, String cpPayTempNotifyUrl,
                                      String cpExtInfo, String productName, String orderAmountUsd,
                                      String orderAmountCurrencyCode,SdkOrderHttpListener listener) {
        // Hashtable rejects null values, so a null for any parameter except the two defaulted to
        // "" throws before a request is sent.
        Hashtable<String, String> requestParams = new Hashtable<>();
        requestParams.put("cpOrderId", cpOrderId);
        requestParams.put("cpPayTempNotifyUrl", cpPayTempNotifyUrl == null?"" : cpPayTempNotifyUrl);
        requestParams.put("cpExtInfo", cpExtInfo == null?"" : cpExtInfo);
        requestParams.put("cpAccountId", sdkGameAccountId);
        requestParams.put("cpServerId", sdkAccountServerId);
        requestParams.put("cpRoleId", sdkGameRoleId);
        requestParams.put("productId", cpProductId);
        requestParams.put("payPlatformId", GameSDKSetting.GAME_SDK_APP_PLATFORM_ANDROID);
        requestParams.put("tpptType", "2");
        requestParams.put("sdkUdid",SDKDeviceInfoUtil.getDeviceUDIDV2());
        requestParams.put("productName",productName);
        requestParams.put("orderAmountUsd",orderAmountUsd);
        requestParams.put("orderAmountCurrency",orderAmountCurrencyCode);
        print(requestParams.toString());
        // Resolved on every call from the stored region, so a region change also applies to the
        // next order.
        String sdkHost = getSdkHost();
        print(sdkHost + "/api/payment/v1/create_sdk_order");
        SDKHttpRequestUtil.post(sdkHost + "/api/payment/v1/create_sdk_order", requestParams, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel resModel) {
                // Both ids must be present in the response data; if either is missing, a server
                // success is passed to the listener as a failure with the server's code and
                // message.
                String sdkOrderId = SDKJsonUtil.getString(resModel.getDataObject(),"sdkOrderId");
                String gameOrderId = SDKJsonUtil.getString(resModel.getDataObject(),"cpOrderId");
                if(SDKStringUtil.isNullOrEmpty(sdkOrderId) || SDKStringUtil.isNullOrEmpty(gameOrderId)){
                    listener.onHttpFail(resModel.getCode(), resModel.getServiceMsg());
                }else{
                    listener.onHttpSuccess(sdkOrderId,gameOrderId);
                }
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                listener.onHttpFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    public static void uploadPaymentErrorHttpReq(final String sdkOrderId, int errorCode) {
        // With no order id there is nothing to attach the error to, so the call is only logged and
        // no request is sent.
        if (SDKStringUtil.isNullOrEmpty(sdkOrderId)) {
            print("uploadPaymentError sdkOrderId is empty!");
            return;
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put("sdkOrderId", sdkOrderId);
        // The memo carries the client error code, e.g. errorCode 7 gives "Android_eCode_7".
        params.put("orderMemo", String.format(Locale.CHINA, "Android_eCode_%d", errorCode));
        params.put("sdkUdid",SDKDeviceInfoUtil.getDeviceUDIDV2());

        // The outcome is only logged; callers get no result from this report.
        SDKHttpRequestUtil.post(getSdkHost() + "/api/payment/v1/sdk_order_failed", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel resModel) {
                print("uploadPaymentError() 提交成功！" + sdkOrderId);
            }

            @Override
            public void onFail(SDKHttpErrorModel errorModel) {
                print("uploadPaymentError() 提交失败！");
            }
        });
    }

    public static void uploadPaymentSuccessHttpReq(Purchase purchase, final SdkUpdatePurchaseListener listener) {
        try {
            print("提交购买信息 json:\n" + purchase.getOriginalJson());
            // The original purchase JSON supplies the order, token and product fields; a parse
            // failure goes to the catch below.
            JSONObject originalJsonObj = new JSONObject(purchase.getOriginalJson());

            final String packageName = originalJsonObj.optString("packageName");
            final String googlePlayOrderId = originalJsonObj.optString("orderId");
            final String purchaseToken = originalJsonObj.optString("purchaseToken");
            final String productId = originalJsonObj.optString("productId");
            // The SDK order id is carried in the obfuscated profile id
            final String sdkOrderId = originalJsonObj.optString("obfuscatedProfileId");
            // Returned to the listener on success so the game can match the purchase to its
            // account.
            final String gameAccountId = originalJsonObj.optString("obfuscatedAccountId");

            // Check if the signature is legal locally
            boolean verifyResult = BillingSecurity.verifyPurchase(productId,
                    instance.setting.getAppGPBase64Key(), purchase.getOriginalJson(), purchase.getSignature());
            // Verification uses the Base64 key from the settings; on failure the listener is told
            // and the error is reported to the server, and the success post is skipped.
            if (!verifyResult) {
                print("Local purchase verify error, sdkOrderId = " + sdkOrderId);
                Integer errCode = SDKConstant.SDK_CLIENT_ERROR_PAYMENT_RECEIPT_INVALID;
                listener.onFail(sdkOrderId, errCode, "Local purchase verify error");
                uploadPaymentErrorHttpReq(sdkOrderId, errCode);
                return;
            }

            Hashtable<String, String> params = new Hashtable<>();

            params.put("sdkOrderId", sdkOrderId);
            params.put("appBundleId", packageName);
            params.put("iabPurchaseToken", purchaseToken);
            params.put("sdkUdid",SDKDeviceInfoUtil.getDeviceUDIDV2());
            params.put("productId", productId);
            params.put("tpptType", "2");
            params.put("tpptReceiptId", googlePlayOrderId);

            // The listener hears of success only once the server accepts the order, with the
            // product id, SDK order id and account id from the purchase JSON.
            SDKHttpRequestUtil.post(getSdkHost() + "/api/payment/v1/sdk_order_success", params, new SDKHttpRequestCallback() {
                @Override
                public void onSuccess(SDKHttpResponseModel resModel) {
                    listener.onSuccess(productId, sdkOrderId, gameAccountId);
                }

                @Override
                public void onFail(SDKHttpErrorModel errorModel) {
                    listener.onFail(sdkOrderId, errorModel.getErrorCode(), errorModel.getErrorMsg());
                }
            });
        } catch (Exception e) {
            // Any exception in this method, such as bad JSON or a null parameter value, ends here;
            // the listener then gets an empty order id and the HTTP failure code, even when no
            // request was made.
            e.printStackTrace();
            listener.onFail("", SDKConstant.SDK_CLIENT_ERROR_CODE_HTTP_FAILURE,
                    "SDK_CLIENT_ERROR_CODE_HTTP_FAILURE");
        }
    }

    public void init(Activity activity, GameSDKSetting sdkSetting, GameSDKCallback callback) {
        // Prevent SDK from being initialized twice
        if (initStarted) {
            // Returns with no callback, so a repeated init gives the caller no signal.
            return;
        }

        // The application context is stored first because the user model below reads local storage
        // through it.
        mApplicationContext = activity.getApplicationContext();
        setActivity(activity);
        mSdkUserInfo = new SdkUserModel(mApplicationContext);
        setting = sdkSetting;
        sdkCallback = callback;

        // Obtains the billing wrapper singleton during init; the returned instance is not kept.
        BillingWrapper.getInstance();

        // Set last, so both flags report readiness only after every field above is assigned.
        initStarted = true;
        sdkReady = true;
    }

    /**
     * These getters pass through to the setting given to init and need init to have run.
     */
    public String getAppKey() {
        return setting.getAppKey();
    }

    public String getAppChannelKey() {
        return setting.getAppChannelKey();
    }

    public String getAppChannelSecret() {
        return setting.getAppChannelSecret();
    }

    public String getAppChannelId() {
        return setting.getAppChannelId();
    }


    public String getAccessToken() {
        return mSdkUserInfo.getAccessToken();
    }

    public SdkUserModel updateSdkUserInfo(final JSONObject dataObj) {
        // A null payload leaves the current user model unchanged and returns null.
        if (dataObj == null) {
            Log.e("GameSDK", "UserModel constructor dataObj is null!");

            return null;
        }

        String accessToken = SDKJsonUtil.getString(dataObj,"accessToken");
        // Without an access token nothing is stored, and the previous user model is kept.
        if (SDKStringUtil.isNullOrEmpty(accessToken)) {
            return null;
        }
        // Each field is saved before the model is rebuilt, because the new model reads its values
        // back from storage.
        SDKLocalStorage.saveAccessToken(mApplicationContext, accessToken);

        String userId = SDKJsonUtil.getString(dataObj,"userId");
        SDKLocalStorage.saveSdkUserID(mApplicationContext, userId);

        String migrationId = SDKJsonUtil.getString(dataObj,"migrationId");
        SDKLocalStorage.saveSdkUserMigrationID(mApplicationContext, migrationId);

        int accountType = SDKJsonUtil.getInt(dataObj,"accountType");
        SDKLocalStorage.saveSdkUserAccountType(mApplicationContext, accountType);

        int setPasswordState = SDKJsonUtil.getInt(dataObj,"isSetPassword");
        SDKLocalStorage.saveSdkUserIsSetPassword(mApplicationContext, setPasswordState);

        // The new model replaces the old one, so earlier references keep the old values.
        mSdkUserInfo = new SdkUserModel(mApplicationContext);
        return mSdkUserInfo;
    }

    public ILogger getLogger() {
        // Created on first call; the check is not synchronized.
        if(logger == null) {
            logger = new Logger();
        }
        return logger;
    }


}
