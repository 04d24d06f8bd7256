/*
 * Keeps SDK state in Android SharedPreferences, with a getter and a setter for each stored value
 * keyed by SDKConstant names. Each method taking a Context opens the private file again on every
 * call. The global pair shares one SharedPreferences object that is built when the class loads
 * from GameSDKCache's application context, so that context must be set before any method here is
 * first called, including the ones that take a Context. Every write uses apply(), which updates
 * the in-memory values at once and writes to disk in the background. Defaults differ by key, and
 * clearLocalStorage resets only the login fields.
 */
package com.lormevel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormevel.sdk.core.GameSDKCache;

import java.util.Locale;

/**
 * Preference access for the SDK. Most values live in the "LormevelSDK" file. getGlobalString and
 * saveGlobalString use "core_sdk_global" with prefixed keys.
 */
public class SDKLocalStorage {

    /**
     * Built once and used only by the two global methods; the Context passed to the other methods
     * has no effect on it.
     */
    public static final SharedPreferences globalPreferences = GameSDKCache.getInstance().mApplicationContext.getSharedPreferences("core_sdk_global", Context.MODE_PRIVATE);

    public static String buildLocalKey(String key) {
        // Prefixes a key: "SdkRealDeviceID" becomes "core_sdk_local_SdkRealDeviceID". The locale
        // argument does not change %s output for plain strings, and a null key becomes
        // "core_sdk_local_null".
        return String.format(Locale.CHINA, "core_sdk_local_%s", key);
    }

    public static void clearLocalStorage(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        // Writes empty strings and -1 rather than removing keys, so later reads return these
        // values instead of each getter's default; getSdkUserAccountType then returns -1, not the
        // guest value 0. Game account, role, server, install id, UDID and order id are left
        // unchanged.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDKConstant.PLAYER_PREFS_SDK_ACCESS_TOKEN, "");
        editor.putString(SDKConstant.PLAYER_PREFS_SDK_UID, "");
        editor.putString(SDKConstant.PLAYER_PREFS_SDK_MIGRATION_ID, "");
        editor.putInt(SDKConstant.PLAYER_PREFS_SDK_USER_ACCOUNT_TYPE, -1);
        editor.putInt(SDKConstant.PLAYER_PREFS_SDK_USER_IS_SET_PASSWORD, -1);
        editor.apply();
    }

    public static String getAccessToken(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_SDK_ACCESS_TOKEN, "");
    }

    public static String getGameAccountID(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        // Game account, role and server default to "Unknown", while the role level defaults to
        // "0".
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_GAME_ACCOUNT_ID, SDKConstant.GAME_SDK_UNKNOWN_MARK);
    }

    public static String getGameRoleID(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_GAME_ROLE_ID, SDKConstant.GAME_SDK_UNKNOWN_MARK);
    }

    public static String getGameRoleLevel(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_GAME_ROLE_LEVEL, "0");
    }

    public static String getGameServerID(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_GAME_SERVER_ID, SDKConstant.GAME_SDK_UNKNOWN_MARK);
    }

    public static String getGlobalString(String key, String defaultValue) {
        // Reads the prefixed key, so getGlobalString("X", d) looks up core_sdk_local_X, not the
        // plain key X.
        return globalPreferences.getString(buildLocalKey(key), defaultValue);
    }

    public static String getLocalAppInstallID(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_APP_INSTALL_ID, "");
    }

    public static String getLocalDeviceUDID(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        // Uses the same key name as getDeviceUDIDV2, but in a different file and without the
        // prefix, so the two values never overlap.
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_REAL_DEVICE_ID, "");
    }

    public static String getSdkOrderId(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_SDK_IAP_ORDER_ID, "");
    }

    public static int getSdkUserAccountType(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SDKConstant.PLAYER_PREFS_SDK_USER_ACCOUNT_TYPE, SDKConstant.SDK_GUEST_ACCOUNT);
    }

    public static String getSdkUserID(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_SDK_UID, "");
    }

    /**
     * -1 means nothing stored or cleared by clearLocalStorage; any other value comes from
     * saveSdkUserIsSetPassword.
     */
    public static int getSdkUserIsSetPassword(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SDKConstant.PLAYER_PREFS_SDK_USER_IS_SET_PASSWORD, -1);
    }

    public static String getSdkUserMigrationID(Context pContext) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SDKConstant.PLAYER_PREFS_SDK_MIGRATION_ID, "");
    }

    /**
     * Reads any key as a string; a key stored with putInt, such as the account type or the
     * password flag, makes SharedPreferences throw ClassCastException.
     */
    public static String getValue(Context pContext, String key) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static void saveAccessToken(Context pContext, String value) {
        // A null or empty token is ignored, so this cannot clear the token; clearLocalStorage does
        // that.
        if (value != null && !value.equals("")) {
            SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SDKConstant.PLAYER_PREFS_SDK_ACCESS_TOKEN, value);
            editor.apply();
        }
    }

    /**
     * Stores the value as given; a null value removes the key in SharedPreferences, so the
     * "Unknown" default applies again.
     */
    public static void saveGameAccountID(Context pContext, String value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDKConstant.PLAYER_PREFS_GAME_ACCOUNT_ID, value);
        editor.apply();
    }

    public static void saveGameRoleID(Context pContext, String value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDKConstant.PLAYER_PREFS_GAME_ROLE_ID, value);
        editor.apply();
    }

    public static void saveGameRoleLevel(Context pContext, String value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDKConstant.PLAYER_PREFS_GAME_ROLE_LEVEL, value);
        editor.apply();
    }

    public static void saveGameServerID(Context pContext, String value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDKConstant.PLAYER_PREFS_GAME_SERVER_ID, value);
        editor.apply();
    }

    public static void saveGlobalString(String key, String value) {
        SharedPreferences.Editor editor = globalPreferences.edit();
        // Null or empty values remove the entry, so a later getGlobalString returns the caller's
        // default rather than "".
        if(SDKStringUtil.isNullOrEmpty(value)) {
            editor.remove(buildLocalKey(key));
        }
        else {
            editor.putString(buildLocalKey(key), value);
        }
        editor.apply();
    }

    /**
     * getAppInstallId calls this after generating an id; a write here changes the id it returns
     * from then on.
     */
    public static void saveLocalAppInstallID(Context pContext, String value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDKConstant.PLAYER_PREFS_APP_INSTALL_ID, value);
        editor.apply();
    }

    /**
     * getDeviceUDID writes here only when it found no stored value, so a write made elsewhere
     * changes the UDID it returns next.
     */
    public static void saveLocalDeviceUDID(Context pContext, String value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDKConstant.PLAYER_PREFS_REAL_DEVICE_ID, value);
        editor.apply();
    }

    public static void saveSdkOrderId(Context pContext, String value) {
        // Null or empty order ids are skipped, leaving any earlier id in place.
        if (value != null && !value.equals("")) {
            SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SDKConstant.PLAYER_PREFS_SDK_IAP_ORDER_ID, value);
            editor.apply();
        }
    }

    /**
     * No range check: any int is stored, including the -1 that clearLocalStorage writes.
     */
    public static void saveSdkUserAccountType(Context pContext, int value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SDKConstant.PLAYER_PREFS_SDK_USER_ACCOUNT_TYPE, value);
        editor.apply();
    }

    public static void saveSdkUserID(Context pContext, String value) {
        // Like saveAccessToken, ignores null or empty ids.
        if (value != null && !value.equals("")) {
            SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SDKConstant.PLAYER_PREFS_SDK_UID, value);
            editor.apply();
        }
    }

    public static void saveSdkUserIsSetPassword(Context pContext, int value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SDKConstant.PLAYER_PREFS_SDK_USER_IS_SET_PASSWORD, value);
        editor.apply();
    }

    /**
     * Unlike saveSdkUserID, accepts an empty value, so passing "" clears the migration id.
     */
    public static void saveSdkUserMigrationID(Context pContext, String value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDKConstant.PLAYER_PREFS_SDK_MIGRATION_ID, value);
        editor.apply();
    }

    /**
     * Writes to the same unprefixed keys as the typed methods, so a SDKConstant key overwrites
     * that typed value; for the account type or the password flag it replaces an int with a
     * string, and the typed getter then throws ClassCastException.
     */
    public static void saveValue(Context pContext, String key, String value) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences("LormevelSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
