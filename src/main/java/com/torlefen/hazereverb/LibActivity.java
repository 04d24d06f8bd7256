package com.torlefen.hazereverb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lormevel.sdk.GameSDK;
import com.lormevel.sdk.billingUtil.BillingProductModel;
import com.lormevel.sdk.core.GameSDKCallback;
import com.lormevel.sdk.core.GameSDKSetting;
import com.lormevel.sdk.core.SdkUserModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The game's launcher activity: starts the SDK with the settings of the manifest meta-data and
 * hands every SDK result to the Unity target stored by FlyFunGameApi.Init.
 */
public class LibActivity extends Activity {
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        Bundle meta = new Bundle();
        try {
            meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        GameSDKSetting setting = GameSDKSetting.Builder().setContext(this)
                .setAppKey(metaString(meta, "game_sdk_app_key"))
                .setAppChannelKey(metaString(meta, "game_sdk_channel_key"))
                .setAppChannelSecret(metaString(meta, "game_sdk_channel_secret"))
                .setAppChannelId(metaString(meta, "game_sdk_channel_id"))
                .setEnvironment(metaString(meta, "game_sdk_environment"))
                .setAppGPBase64Key(metaString(meta, "game_sdk_gp_base64_key"))
                .setCsEmail(metaString(meta, "game_sdk_cs_email"))
                .setCsEmailSubject(metaString(meta, "game_sdk_cs_email_subject"));
        GameSDK.getInstance().init(this, setting, unityCallback);
        GameSDK.getInstance().onCreate(this);
    }

    // aapt stores a number-only value (the channel id) as an int, so every value is read as text
    static String metaString(Bundle meta, String key) {
        Object value = meta == null ? null : meta.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    static void sendToUnity(String event, Object... keysAndValues) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("event", event);
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                msg.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnityUtils.getInstanceInActivity().callUnity(FlyFunGameApi.initObj, FlyFunGameApi.initFun, msg.toString());
    }

    final GameSDKCallback unityCallback = new GameSDKCallback() {
        @Override
        public void onSDKInitSuccess() {
            sendToUnity("onSDKInitSuccess");
        }

        @Override
        public void onSDKRequestFailed(int code, String msg, String path) {
            sendToUnity("onSDKRequestFailed", "code", code, "msg", msg, "path", path);
        }

        @Override
        public void onSDKRequestSuccess(String path) {
            sendToUnity("onSDKRequestSuccess", "path", path);
        }

        @Override
        public void onSDKLoginSuccess(SdkUserModel user) {
            sendToUnity("onSDKLoginSuccess", "userId", user.getUserId(), "migrationId", user.getMigrationId(),
                    "accountType", user.getAccountType(), "isSetPassword", user.isSetPassword());
        }

        @Override
        public void onSDKLogout() {
            sendToUnity("onSDKLogout");
        }

        @Override
        public void onSDKAccountDeletionSuccess() {
            sendToUnity("onSDKAccountDeletionSuccess");
        }

        @Override
        public void onSDKQueryProductFail(int code) {
            sendToUnity("onSDKQueryProductFail", "code", code);
        }

        @Override
        public void onSDKQueryProductSuccess(List<BillingProductModel> products) {
            JSONArray list = new JSONArray();
            for (BillingProductModel p : products) {
                list.put(p.getProductId() + " " + p.getFormattedPrice());
            }
            sendToUnity("onSDKQueryProductSuccess", "products", list);
        }

        @Override
        public void onSDKPayFailed(int code, String serviceMsg) {
            sendToUnity("onSDKPayFailed", "code", code, "msg", serviceMsg);
        }

        @Override
        public void onSDKPaySuccess(String orderId, String productId) {
            sendToUnity("onSDKPaySuccess", "orderId", orderId, "productId", productId);
        }
    };
}
