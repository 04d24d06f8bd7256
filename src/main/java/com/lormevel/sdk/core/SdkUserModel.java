/*
 * Snapshot of the logged-in user, read from local storage once in the constructor. GameSDKCache
 * builds it at init and again after updateSdkUserInfo saves new values, so later storage changes
 * show only in a new instance.
 */
package com.lormevel.sdk.core;

import android.content.Context;

import com.lormevel.sdk.utils.SDKLocalStorage;

public class SdkUserModel {
    public final String userId;
    public final String migrationId;
    public final String accessToken;
    public final int accountType;
    public final int setPasswordState;


    public SdkUserModel(Context context) {

        this.userId = SDKLocalStorage.getSdkUserID(context);
        this.migrationId = SDKLocalStorage.getSdkUserMigrationID(context);
        this.accessToken = SDKLocalStorage.getAccessToken(context);
        this.accountType = SDKLocalStorage.getSdkUserAccountType(context);
        this.setPasswordState = SDKLocalStorage.getSdkUserIsSetPassword(context);
    }

    public String getUserId() {
        return userId;
    }

    public String getMigrationId() {
        return migrationId;
    }

    public String getAccessToken() {
        return accessToken;
    }
    public int getAccountType() {
        return accountType;
    }

    public boolean isSetPassword(){
        // Only the stored value 1 counts as set; getIsSetPassword gives the raw value.
        return setPasswordState == 1;
    }

    public int getIsSetPassword(){
        return setPasswordState;
    }

}
