/*
 * Gathers device and app identity from Android settings, the package manager and Build fields, and
 * derives two lasting identifiers from them. getAppInstallId and getDeviceUDID first look for a
 * value stored through SDKLocalStorage and compute and save a new one only when none is found, so
 * later calls return the same string. Methods ending in V2 take no Context and use GameSDKCache's
 * application context, so that context must be set before they run; getDeviceUDIDV2 also keeps its
 * value in a different store and format than getDeviceUDID. Most failures fall back to "Unknown",
 * an empty string or null instead of throwing.
 */
package com.lormevel.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lormevel.sdk.core.GameSDKCache;

import java.lang.reflect.Field;
import java.util.UUID;

public class SDKDeviceInfoUtil {

    /**
     * Get Package name
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPackageNameV2() {
        return GameSDKCache.getInstance().mApplicationContext.getPackageName();
    }

    /**
     * Get Package Metadata
     */
    public static String getMetaDataVal(Context context, String key) {
        try {
            PackageManager localPackageManager = context.getPackageManager();
            // metaData is null when the manifest declares no meta-data, and the
            // NullPointerException this causes is caught below, so a missing key and missing
            // metadata both give "".
            ApplicationInfo appInfo = localPackageManager.getApplicationInfo(getPackageName(context), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key, "");
        } catch (Exception err) {
            err.printStackTrace();
            return "";
        }
    }

    /**
     * Get Application PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context) {
        // Stays null when the lookup fails, so callers must check for null, as getAppVersion does.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Get Application Version Name
     */
    public static String getAppVersion(Context context) {
        String versionName = SDKConstant.GAME_SDK_UNKNOWN_MARK;
        PackageInfo pi = getPackageInfo(context);
        if(pi != null) {
            versionName = pi.versionName;
        }
        return versionName;
    }

    /**
     * Get App Install Id
     */
    public static String getAppInstallId(Context context) {

        // A stored id takes priority, so the id stays fixed across launches; clearLocalStorage
        // does not remove it.
        String localInstallId = SDKLocalStorage.getLocalAppInstallID(context);
        if(!SDKStringUtil.isNullOrEmpty(localInstallId)) {
            return localInstallId;
        }

        // generated a new installId
        String androidId = getAndroidID(context);

        PackageInfo pi = getPackageInfo(context);

        // get app install time
        long firstInstallTime = 0;
        try {
            // firstInstallTime is read by reflection, and each caught failure leaves it at 0,
            // which sends the code to the random UUID branch below.
            Field field = PackageInfo.class.getField("firstInstallTime");
            firstInstallTime = field.getLong(pi);
        } catch (IllegalAccessException | NoSuchFieldException | IllegalArgumentException err) {
            // Silent Handling
        } catch (SecurityException err) {
            // Silent Handling
        }

        String installId;
        // Example: Android id "a1b2" with install time 1600000000000 gives the md5 of
        // "a1b21600000000000". Without both parts a random UUID is used, and only the stored copy
        // keeps it stable.
        if(!SDKStringUtil.isNullOrEmptyOrUnknown(androidId) && (firstInstallTime != 0)) {
            installId = SDKStringUtil.md5(androidId + firstInstallTime);
        } else {
            installId = UUID.randomUUID().toString();
        }
        SDKLocalStorage.saveLocalAppInstallID(context, installId);
        return installId;
    }

    /**
     * Get Android OS Version
     */
    public static String getDeviceOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Get Android Device Brand
     */
    public static String getDeviceBrand() {
        String brand = android.os.Build.BRAND;
        if(SDKStringUtil.isNullOrEmpty(brand)) {
            return SDKConstant.GAME_SDK_UNKNOWN_MARK;
        } else {
            // The brand is upper-cased, while getDeviceModel returns the model as it is.
            return brand.toUpperCase();
        }
    }

    /**
     * Get Android Device Model
     */
    public static String getDeviceModel() {
        String androidModel = android.os.Build.MODEL;
        return SDKStringUtil.isNullOrEmpty(androidModel) ? SDKConstant.GAME_SDK_UNKNOWN_MARK : androidModel;
    }

    /**
     * Get Android Id
     */
    public static String getAndroidID(Context context) {
        String androidId;
        try {
            // Any exception yields "Unknown", which getAppInstallId and getDeviceUDID then reject
            // through isNullOrEmptyOrUnknown.
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception e) {
            androidId = SDKConstant.GAME_SDK_UNKNOWN_MARK;
        }
        return androidId;
    }

    public static String getAndroidIDV2() {
        String androidId;
        try {
            androidId = Settings.System.getString(GameSDKCache.getInstance().mApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception e) {
            androidId = SDKConstant.GAME_SDK_UNKNOWN_MARK;
        }
        return androidId;
    }

    /**
     * Get Device UDID
     */
    public static String getDeviceUDID(Context context, String channelId) {

        String udid;
        // Reads the local preferences file, not the global one that getDeviceUDIDV2 uses, so the
        // two methods can return different ids on one device.
        String localUdid = SDKLocalStorage.getLocalDeviceUDID(context);
        if(!SDKStringUtil.isNullOrEmpty(localUdid)) {
            return localUdid;
        }

        String androidId = getAndroidID(context);
        // One fixed Android id value is handled like a missing one and gets a random UUID, as do
        // values that isNullOrEmptyOrUnknown rejects.
        if(SDKStringUtil.isNullOrEmptyOrUnknown(androidId)                                      ||
                androidId.equalsIgnoreCase("9774d56d682e549c")) {
            udid = UUID.randomUUID().toString();
        } else {
            // Channel and Android id are joined with no separator: channel "10" and id "ab12" give
            // "10ab12".
            udid = channelId + androidId;
        }
        SDKLocalStorage.saveLocalDeviceUDID(context, udid);
        return udid;
    }

    public static String getDeviceUDIDV2() {

        String udid;
        // Reads the global preferences under the prefixed key core_sdk_local_SdkRealDeviceID; an
        // empty result means no id has been generated yet.
        String localUdid = SDKLocalStorage.getGlobalString(SDKConstant.PLAYER_PREFS_REAL_DEVICE_ID, "");
        if(!SDKStringUtil.isNullOrEmpty(localUdid)) {
            return localUdid;
        }
        String androidId = getAndroidIDV2();
        if(SDKStringUtil.isNullOrEmptyOrUnknown(androidId)                                      ||
                androidId.equalsIgnoreCase("9774d56d682e549c")) {
            udid = UUID.randomUUID().toString();
        } else {
            // A hyphen separates the two parts here: channel "10" and id "ab12" give "10-ab12",
            // unlike the joined form in getDeviceUDID.
            udid = String.format("%s-%s", GameSDKCache.getInstance().getAppChannelId(), androidId);
        }
        // saveGlobalString removes a key instead of storing an empty value, but udid is never
        // empty at this point, so it is always written.
        SDKLocalStorage.saveGlobalString(SDKConstant.PLAYER_PREFS_REAL_DEVICE_ID, udid);
        return udid;
    }
}
