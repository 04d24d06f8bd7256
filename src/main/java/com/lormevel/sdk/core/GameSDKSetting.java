/*
 * Holds the settings the game supplies at start-up, filled through chained setters after Builder()
 * and passed to GameSDKCache.init. GameSDKCache reads the environment to choose the JP host and to
 * decide whether debug logs are written, and the Base64 key to verify purchases locally.
 * isGameSDKConfigValid checks that every required field is present and well formed and that the
 * stored context holds the INTERNET permission. checkAppServerRegion tests a region against the
 * fixed list of four supported codes.
 */
package com.lormevel.sdk.core;

import android.Manifest;
import android.content.Context;

import com.lormevel.sdk.utils.GameSDKUtil;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.util.Arrays;
import java.util.List;

// Set parameters during initialization
public class GameSDKSetting {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String GAME_SDK_APP_PLATFORM_ANDROID = "2";

    public static final String GAME_SDK_APP_SERVER_REGION_JP = "jp";
    public static final String GAME_SDK_APP_SERVER_REGION_EUR = "eur";
    public static final String GAME_SDK_APP_SERVER_REGION_NA = "na";
    public static final String GAME_SDK_APP_SERVER_REGION_SEA = "sea";

    /**
     * Fixed list of the accepted region codes; checkAppServerRegion compares against it.
     */
    public static final List<String> appServerRegions = Arrays.asList(
            GAME_SDK_APP_SERVER_REGION_EUR,
            GAME_SDK_APP_SERVER_REGION_JP,
            GAME_SDK_APP_SERVER_REGION_NA,
            GAME_SDK_APP_SERVER_REGION_SEA);

    /**
     * Always an application context, since setContext converts whatever it is given;
     * isGameSDKConfigValid needs it for the permission check.
     */
    public Context context;

    // Basic needed information
    public String appKey;
    public String appChannelKey;
    public String appChannelId;

    public String appChannelSecret;

    /**
     * Only "sandbox" and "production" pass isGameSDKConfigValid; anything other than "production"
     * makes isRelease false, so debug logging stays on.
     */
    public String environment;

    // Platform id, always Android
    public String appPlatform = GAME_SDK_APP_PLATFORM_ANDROID;

    // Google Play public key for local purchase receipt verification
    public String appGPBase64Key;

    public String csEmail;
    public String csEmailSubject;

    //<editor-fold desc="Property">

    // Create Setting for Config to initialize the SDK
    public static GameSDKSetting Builder() {
        return new GameSDKSetting();
    }

    public boolean checkAppServerRegion(String appServerRegion) {
        // Null or empty is rejected; matching is exact, so "JP" fails while "jp" passes.
        if(SDKStringUtil.isNullOrEmpty(appServerRegion)) {
            return false;
        }
        return appServerRegions.contains(appServerRegion);
    }


    public GameSDKSetting setContext(Context context) {
        // Keeps the application context rather than the passed one; a null argument throws
        // NullPointerException.
        this.context = context.getApplicationContext();
        return this;
    }

    public GameSDKSetting setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public GameSDKSetting setAppChannelKey(String appChannelKey) {
        this.appChannelKey = appChannelKey;
        return this;
    }

    public GameSDKSetting setAppChannelSecret(String appChannelSecret) {
        this.appChannelSecret = appChannelSecret;
        return this;
    }

    public GameSDKSetting setAppChannelId(String appChannelId) {
        this.appChannelId = appChannelId;
        return this;
    }

    public GameSDKSetting setEnvironment(String environment) {
        this.environment = environment;
        return this;
    }

    public GameSDKSetting setAppGPBase64Key(String appGPBase64Key) {
        this.appGPBase64Key = appGPBase64Key;
        return this;
    }

    public GameSDKSetting setCsEmail(String csEmail) {
        this.csEmail = csEmail;
        return this;
    }

    public GameSDKSetting setCsEmailSubject(String csEmailSubject) {
        this.csEmailSubject = csEmailSubject;
        return this;
    }


    public boolean isRelease() {
        // False when no environment was set.
        return ENVIRONMENT_PRODUCTION.equals(getEnvironment());
    }

    public String getAppChannelKey() {
        return appChannelKey;
    }

    public String getAppChannelSecret() {
        return appChannelSecret;
    }

    public String getAppChannelId() {
        return appChannelId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getCsEmail() {
        return csEmail;
    }

    public String getCsEmailSubject() {
        return csEmailSubject;
    }

    public String getAppGPBase64Key() {
        return appGPBase64Key;
    }


    //</editor-fold>

    // Check whether the SDK setting is valid; returns false if it is not
    public boolean isGameSDKConfigValid() {
        // The checks run in order and the first failing one returns false, e.g. a config with
        // every key set but the environment "prod" stops at the environment check.
        if (SDKStringUtil.isNullOrEmpty(appKey) ||
                SDKStringUtil.isNullOrEmpty(appChannelKey) ||
                SDKStringUtil.isNullOrEmpty(appChannelSecret) ||
                SDKStringUtil.isNullOrEmpty(appChannelId)) {
            return false;
        }

        // Only "sandbox" or "production" are accepted; a null environment returns false.
        if (!ENVIRONMENT_SANDBOX.equals(environment) && !ENVIRONMENT_PRODUCTION.equals(environment)) {
            return false;
        }

        if (!appPlatform.equals(GAME_SDK_APP_PLATFORM_ANDROID)) {
            return false;
        }

        // The channel id must also be numeric, so "12a" fails here even though it is non-empty.
        if(!SDKStringUtil.isNumeric(appChannelId)){
            return false;
        }

        if(SDKStringUtil.isNullOrEmpty(appGPBase64Key)){
            return false;
        }

        if(SDKStringUtil.isNullOrEmpty(csEmail) || SDKStringUtil.isNullOrEmpty(csEmailSubject)){
            return false;
        }

        if(this.context == null) return false;
        // Besides the field checks, the app must hold the INTERNET permission, tested through the
        // stored context.
        if (!GameSDKUtil.checkPermission(this.context, Manifest.permission.INTERNET)) {
            return false;
        }

        return true;
    }
}
