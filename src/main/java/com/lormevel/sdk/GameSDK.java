/*
 * Fronts the game-facing SDK as one lazily created singleton: init wires the setting, callback and
 * logger into GameSDKCache and starts Adjust, and onCreate then builds the Firebase and Google
 * sign-in clients that the Google and Apple flows need. Login, binding, migration, role, deletion
 * and purchase calls each check their input, post a form to a path under
 * GameSDKCache.getSdkHost(), and answer through the shared GameSDKCallback, mostly with a short
 * string tag naming the operation. Login-style responses pass through updateSdkUserInfo before the
 * callback fires, and session data is read back through SDKLocalStorage. Google sign-in comes back
 * through onActivityResult with request code 9001, where the static signInMode picks login or
 * binding.
 */
package com.lormevel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.core.GameSDKCallback;
import com.lormevel.sdk.core.GameSDKSetting;
import com.lormevel.sdk.core.SdkUserModel;
import com.lormevel.sdk.network.SDKHttpErrorModel;
import com.lormevel.sdk.network.SDKHttpRequestCallback;
import com.lormevel.sdk.network.SDKHttpRequestUtil;
import com.lormevel.sdk.network.SDKHttpResponseModel;
import com.lormevel.sdk.utils.ILogger;
import com.lormevel.sdk.utils.LogLevel;
import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKDeviceInfoUtil;
import com.lormevel.sdk.utils.SDKLocalStorage;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.util.HashMap;
import java.util.List;

public class GameSDK {
    /**
     * Stays null until the first getInstance call, and every later call returns that same object.
     */
    public static GameSDK instance = null;

    /**
     * Synchronized so that two threads calling at first use cannot each create an instance.
     */
    public static synchronized GameSDK getInstance() {
        if (instance == null) {
            instance = new GameSDK();
            return instance;
        }
        return instance;
    }

    /**
     * Set by init and read by all reporting paths, so init must run before any other call that
     * reports a result.
     */
    public GameSDKCallback callback = null;
    public ILogger logger;

    /**
     * Becomes true only after every init check passes, so a failed init leaves it false and init
     * may be called again.
     */
    public boolean initialized = false;
    /**
     * Guards onCreate so the Firebase and Google clients are built only once.
     */
    public boolean created = false;

    /**
     * Its context is what every local-storage read and install-id lookup in this class uses.
     */
    public GameSDKSetting gameSetting;

    public String getSdkVersion() {
        return GameSDKCache.getGameSDKVersion();
    }

    //sdk init SUCCESS and sdk internal init SUCCESS
    public void init(Activity activity, GameSDKSetting gameSetting, GameSDKCallback callback) {
        // Once init has succeeded, later calls are ignored, even if they pass a different setting
        // or callback.
        if (initialized) {
            return;
        }
        this.callback = callback;
        this.gameSetting = gameSetting;

        // The cache has to be initialised first because the logger used below is taken from it.
        GameSDKCache.getInstance().init(activity, gameSetting, callback);
        this.logger = GameSDKCache.getInstance().getLogger();

        String environment = gameSetting.getEnvironment();
        String adjustEnvironment = "sandbox";
        // Any value other than the production constant, null included, keeps Adjust in sandbox and
        // turns on verbose logging; for example, an environment of "staging" gives sandbox.
        if (!(GameSDKSetting.ENVIRONMENT_PRODUCTION.equals(environment))) {
            this.logger.setLogLevel(LogLevel.VERBOSE, false);
            this.logger.warnInProduction("SANDBOX: GameSDK is running in Sandbox mode. Use this setting for testing. Don't forget to set environment to `production` before publishing!");
        } else {
            adjustEnvironment = "production";
            this.logger.setLogLevel(LogLevel.SUPRESS, true);
        }

        // Read through getMetaDataVal under the key adjust_app_token; a null or empty result
        // aborts init with tag "1" before Adjust is started.
        String adjustAppToken = SDKDeviceInfoUtil.getMetaDataVal(activity, "adjust_app_token");
        this.logger.info("adjustAppToken=%s", adjustAppToken);
        if (SDKStringUtil.isNullOrEmpty(adjustAppToken)) {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_INIT_FAILED, "adjust params missing", "1");
            return;
        }
        // Adjust is started before the setting check below runs, so it is already running even
        // when that check later fails init.
        AdjustConfig adjustConfig = new AdjustConfig(activity, adjustAppToken, adjustEnvironment);
        Adjust.onCreate(adjustConfig);

        // Success needs both the setting's own validity check and GameSDKCache's init result; only
        // then is initialized set and onSDKInitSuccess called.
        if (gameSetting.isGameSDKConfigValid() && GameSDKCache.initSuccess()) {
            initialized = true;
            callback.onSDKInitSuccess();
        } else {
            callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_INIT_FAILED, "setting params invalid, init failed", "1");
            return;
        }
    }

    /////////////////////////////////////////
    //********Getter and Setter Start*********
    /////////////////////////////////////////

    public int getSdkUserAccountType() {
        // Like the other getters here, this reads gameSetting.context, so it may only be called
        // after init has set gameSetting.
        return SDKLocalStorage.getSdkUserAccountType(this.gameSetting.context);
    }

    public String getSdkAccessToken() {
        return SDKLocalStorage.getAccessToken(this.gameSetting.context);
    }

    public String getSdkUserId() {
        return SDKLocalStorage.getSdkUserID(this.gameSetting.context);
    }

    public String getSdkUserMigrationId() {
        return SDKLocalStorage.getSdkUserMigrationID(this.gameSetting.context);
    }

    public boolean getSdkUserIsSetMigrationPassword() {
        // Returns true only when the stored flag is exactly 1; 0 or any other stored value reads
        // as false.
        return (1 == SDKLocalStorage.getSdkUserIsSetPassword(this.gameSetting.context));
    }

    /////////////////////////////////////////
    //********Getter and Setter End*********
    /////////////////////////////////////////


    /////////////////////////////////////////////////////
    //********Lifecycle Management Start*********
    /////////////////////////////////////////////////////

    //app page lifecycle
    public void onCreate(Activity activity) {
        // Must follow init, because the logger comes from there; the Firebase and Google clients
        // built here are needed by every Google and Apple method below.
        if (created) {
            return;
        }
        this.logger.debug("GameSDK GameSDK onCreate");
        this.firebaseAuth = FirebaseAuth.getInstance();
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        // This client supplies the sign-in intent that both googleLogin and googleBinding launch.
        this.googleClient =
                GoogleSignIn.getClient(activity, gso);

        created = true;
    }

    public void onStart() {
        this.logger.debug("GameSDK GameSDK onStart");
    }

    public void onResume() {
        this.logger.debug("GameSDK GameSDK onResume");
        // Adjust and the billing wrapper are both told about a resume, while onPause tells only
        // Adjust.
        Adjust.onResume();
        BillingWrapper.getInstance().onResume();
    }

    public void onPause() {
        this.logger.debug("GameSDK GameSDK onPause");
        Adjust.onPause();
    }

    public void onStop() {
        this.logger.debug("GameSDK GameSDK onStop");
    }

    public void onDestroy() {
        this.logger.debug("GameSDK GameSDK onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 must match the request code that googleLogin and googleBinding pass to
        // startActivityForResult; results with any other code are ignored.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful
                GoogleSignInAccount account = task.getResult(ApiException.class);
                this.logger.info("googleSignIn, userId=%s,userDisplayName=%s", account.getId(), account.getDisplayName());
                String googleUserId = account.getId();
                // A missing Google id cannot be sent to the server, so it fails here instead of
                // reaching thirdPartyLogin's own empty check.
                if (null == googleUserId) {
                    this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get googleUserId failed", "2");
                } else {
                    // The name falls back in this order: display name, then "given family", then
                    // family alone, then given alone, else empty; for example, no display name
                    // with given "Ann" and family "Lee" gives "Ann Lee".
                    String googleUserName = "";
                    if (!SDKStringUtil.isNullOrEmpty(account.getDisplayName())) {
                        googleUserName = account.getDisplayName();
                    } else if (
                            !SDKStringUtil.isNullOrEmpty(account.getFamilyName()) &&
                                    !SDKStringUtil.isNullOrEmpty(account.getGivenName())) {
                        googleUserName = account.getGivenName() + " " + account.getFamilyName();
                    } else if (!SDKStringUtil.isNullOrEmpty(account.getFamilyName())) {
                        googleUserName = account.getFamilyName();
                    } else if (!SDKStringUtil.isNullOrEmpty(account.getGivenName())) {
                        googleUserName = account.getGivenName();
                    }
                    // signInMode was set by whichever method launched the intent; any value other
                    // than 1 or 2 drops the account with no callback.
                    if (signInMode == 1) {
                        this.thirdPartyLogin(SDKConstant.THIRD_PARTY_LOGIN_GOOGLE, googleUserId, googleUserName);
                    } else if (signInMode == 2) {
                        this.bindThirdPartyAccount(SDKConstant.THIRD_PARTY_LOGIN_GOOGLE, googleUserId, googleUserName);
                    }
                }
            } catch (ApiException e) {
                this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "googleSignIn failed, err=" + e.getLocalizedMessage(), "2");
            }
        }
    }

    /////////////////////////////////////////////////////
    //********Lifecycle Management End***********
    /////////////////////////////////////////////////////


    /////////////////////////////////////
    //********Login Management Start*********
    /////////////////////////////////////
    public void accountLogin() {
        // With no stored access token the user is reported as logged out at once, and no network
        // request is made.
        String sdkAccessToken = this.getSdkAccessToken();
        if (SDKStringUtil.isNullOrEmpty(sdkAccessToken)) {
            this.callback.onSDKLogout();
        } else {
            String sdkHost = GameSDKCache.getSdkHost();
            HashMap<String, String> params = new HashMap<>();
            params.put("deviceUpid", SDKDeviceInfoUtil.getAppInstallId(this.gameSetting.context));
            SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/account_login", params, new SDKHttpRequestCallback() {
                @Override
                public void onSuccess(SDKHttpResponseModel response) {
                    // updateSdkUserInfo returns null for data it cannot turn into a user, and that
                    // case is reported as a JSON format error rather than a login.
                    SdkUserModel userModel = GameSDKCache.getInstance().updateSdkUserInfo(response.getDataObject());
                    if (userModel != null) {
                        GameSDK.this.callback.onSDKLoginSuccess(userModel);
                    } else {
                        GameSDK.this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "2");
                    }
                }

                @Override
                public void onFail(SDKHttpErrorModel error) {
                    // Server and transport errors pass through with their own code and message,
                    // tagged "2" like the other login paths.
                    GameSDK.this.callback.onSDKRequestFailed(error.getErrorCode(), error.getErrorMsg(), "2");
                }
            });
        }
    }

    public void guestLogin() {
        // Unlike accountLogin, this needs no stored token; the install id is the only parameter
        // sent.
        String sdkHost = GameSDKCache.getSdkHost();
        this.logger.info("GameSDK sdkHost=%s", sdkHost);
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceUpid", SDKDeviceInfoUtil.getAppInstallId(this.gameSetting.context));
        this.logger.info("GameSDK guestLogin=%s", params);
        this.logger.info("登录前, accessToken present=%s", !SDKStringUtil.isNullOrEmpty(GameSDKCache.getInstance().getAccessToken()));
        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/guest_login", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel response) {
                SdkUserModel userModel = GameSDKCache.getInstance().updateSdkUserInfo(response.getDataObject());
                if (userModel != null) {
                    GameSDK.this.callback.onSDKLoginSuccess(userModel);
                } else {
                    GameSDK.this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "2");
                }
            }

            @Override
            public void onFail(SDKHttpErrorModel error) {
                GameSDK.this.callback.onSDKRequestFailed(error.getErrorCode(), error.getErrorMsg(), "2");
            }
        });
    }

    public void migrationLogin(String migrationCode, String password) {
        // Both fields are required; a null or empty one returns a param error before anything is
        // encrypted or sent.
        if (SDKStringUtil.isNullOrEmpty(migrationCode) || SDKStringUtil.isNullOrEmpty(password)) {
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID, "migrationCode or password missing", "2");
            return;
        }
        // isPasswordInValid returns true for a rejected password, so the negated test takes the
        // accepted branch, and the password is replaced by its encryptPassword form before being
        // sent.
        if (!SDKStringUtil.isPasswordInValid(password)) {
            //合法，执行登录
            password = SDKStringUtil.encryptPassword(password);
        } else {
            //非法，回调报错密码不合法
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_INVALID, "password invalid", "2");
            return;
        }
        String sdkHost = GameSDKCache.getSdkHost();
        this.logger.info("GameSDK sdkHost=%s", sdkHost);
        HashMap<String, String> params = new HashMap<>();
        params.put("migrationId", migrationCode);
        params.put("password", password);
        params.put("deviceUpid", SDKDeviceInfoUtil.getAppInstallId(this.gameSetting.context));
        // Only the key names are logged, so the migration id and password values stay out of the
        // log.
        this.logger.info("GameSDK migrationLogin=%s", params.keySet());
        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/migration_login", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel response) {
                SdkUserModel userModel = GameSDKCache.getInstance().updateSdkUserInfo(response.getDataObject());
                if (userModel != null) {
                    GameSDK.this.callback.onSDKLoginSuccess(userModel);
                } else {
                    GameSDK.this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "2");
                }
            }

            @Override
            public void onFail(SDKHttpErrorModel error) {
                GameSDK.this.callback.onSDKRequestFailed(error.getErrorCode(), error.getErrorMsg(), "2");
            }
        });
    }

    public void accountLogout() {
        // This is purely local: storage is cleared and onSDKLogout fires without any server
        // request.
        SDKLocalStorage.clearLocalStorage(this.gameSetting.context);
        this.callback.onSDKLogout();
    }

    public void accountDeletion() {
        String sdkHost = GameSDKCache.getSdkHost();
        // The form is sent empty; no account field is added to params.
        HashMap<String, String> params = new HashMap<String, String>();
        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/delete_game_account", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel response) {
                // Local data is cleared only after the server confirms, so a failed deletion
                // leaves the stored session in place and reports tag "6".
                SDKLocalStorage.clearLocalStorage(GameSDK.this.gameSetting.context);
                callback.onSDKAccountDeletionSuccess();
            }

            @Override
            public void onFail(SDKHttpErrorModel error) {
                callback.onSDKRequestFailed(error.getErrorCode(), error.getErrorMsg(), "6");
            }
        });
    }

    public void setSdkServerRegion(String regionName) {
        // A region that checkAppServerRegion rejects is only logged: the host stays as it was and
        // no callback fires.
        if (!this.gameSetting.checkAppServerRegion(regionName)) {
            this.logger.error("regionName=%s is invalid", regionName);
            return;
        }
        this.logger.info("变更之前GameSDKCache.serverHostUrlSdk=%s", GameSDKCache.getSdkHost());
        // Each request method reads getSdkHost() when it runs, so the new region applies to calls
        // made after this one, not to requests already posted.
        GameSDKCache.getInstance().updateSdkServerRegionWithRegion(regionName);
        this.logger.info("变更之后GameSDKCache.serverHostUrlSdk=%s", GameSDKCache.getSdkHost());
    }

    // 1 = login, 2 = binding; decides what happens after the Google sign-in result
    public static int signInMode;

    /**
     * Created in onCreate; both Apple flows sign out and sign in through it.
     */
    public FirebaseAuth firebaseAuth;

    /**
     * Created in onCreate; it supplies the intent that both Google flows launch.
     */
    public GoogleSignInClient googleClient;

    public void googleLogin(Activity activity) {
        // The mode must be set before launching, because onActivityResult reads it only when the
        // result returns.
        signInMode = 1;
        Intent signInIntent = googleClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, 9001);

    }

    public void googleBinding(Activity activity) {
        // Only a guest account may bind; any other stored account type fails with tag "3" before
        // the sign-in screen opens.
        if (this.getSdkUserAccountType() != SDKConstant.SDK_GUEST_ACCOUNT) {
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_TYPE_NOT_MATCH, "require guest account for binding", "3");
            return;
        }
        signInMode = 2;
        Intent signInIntent = googleClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, 9001);
    }

    public void appleLogin(Activity activity) {
        // Clears any current Firebase user so that the user in the result below comes from this
        // sign-in.
        firebaseAuth.signOut();
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        List<String> scopes =
                new AppleLoginScopes();

        // AppleLoginScopes asks only for the name scope.
        provider.setScopes(scopes);

        firebaseAuth.startActivityForSignInWithProvider(/* activity= */ activity, provider.build())
                .addOnSuccessListener(
                        authResult -> {
                            // The size check guards the read of index 1, from which the Apple id
                            // and display name are taken; a null user or a shorter list reports
                            // failure with tag "2".
                            if (authResult.getUser() != null && authResult.getUser().getProviderData().size() > 1) {
                                //apple login success, then login game
                                String appleUserId = authResult.getUser().getProviderData().get(1).getUid();
                                String appleDisplayName = authResult.getUser().getProviderData().get(1).getDisplayName();
                                this.logger.info("GameSDK appleUserId = %s, appleDisplayName=%s", appleUserId, appleDisplayName);
                                // A null display name is allowed here, because thirdPartyLogin
                                // then sends an empty nickname.
                                this.thirdPartyLogin(SDKConstant.THIRD_PARTY_LOGIN_APPLE, appleUserId, appleDisplayName);
                            } else {
                                //回调，获取失败
                                this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get apple UserId failed", "2");
                            }

                        })
                .addOnFailureListener(
                        e -> {
                            // A failed Firebase provider flow is reported with tag "2" and the
                            // exception's localized message.
                            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "appleSignIn failed, err=" + e.getLocalizedMessage(), "2");
                        });
    }

    public void appleBinding(Activity activity) {
        // Sign-out runs before the guest check, so even a rejected binding clears the current
        // Firebase user.
        firebaseAuth.signOut();
        //只有游客才可以绑定
        if (this.getSdkUserAccountType() != SDKConstant.SDK_GUEST_ACCOUNT) {
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_TYPE_NOT_MATCH, "require guest account for binding", "3");
            return;
        }
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        List<String> scopes =
                new AppleBindingScopes();

        provider.setScopes(scopes);

        firebaseAuth.startActivityForSignInWithProvider(/* activity= */ activity, provider.build())
                .addOnSuccessListener(
                        authResult -> {
                            // Uses the same index-1 guard as appleLogin, but failures on this path
                            // carry tag "3".
                            if (authResult.getUser() != null && authResult.getUser().getProviderData().size() > 1) {
                                //apple login success, then bind account
                                String appleUserId = authResult.getUser().getProviderData().get(1).getUid();
                                String appleDisplayName = authResult.getUser().getProviderData().get(1).getDisplayName();
                                this.logger.info("GameSDK appleAccountBinding - appleUserId = %s, appleDisplayName=%s", appleUserId, appleDisplayName);
                                // The Apple identity is attached to the current guest through
                                // bindThirdPartyAccount instead of starting a new login.
                                this.bindThirdPartyAccount(SDKConstant.THIRD_PARTY_LOGIN_APPLE, appleUserId, appleDisplayName);
                            } else {
                                //回调，获取失败
                                this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get apple UserId failed", "3");
                            }

                        })
                .addOnFailureListener(
                        e -> {
                            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "appleSignIn failed, err=" + e.getLocalizedMessage(), "3");
                        });
    }

    public final void thirdPartyLogin(String thirdPartyType, String userId, String userName) {
        // Shared by the Google and Apple login paths; a null or empty id fails with tag "2" and
        // sends no request.
        if (SDKStringUtil.isNullOrEmpty(userId)) {
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get third-party userId failed", "2");
        } else {
            String sdkHost = GameSDKCache.getSdkHost();
            this.logger.info("GameSDK sdkHost=%s", sdkHost);
            HashMap<String, String> params = new HashMap<>();
            params.put("deviceUpid", SDKDeviceInfoUtil.getAppInstallId(this.gameSetting.context));
            params.put("thirdPartyType", thirdPartyType);
            params.put("thirdPartyUserId", userId);
            // The nickname key is always sent, as an empty string when no name is known.
            if (!SDKStringUtil.isNullOrEmpty(userName)) {
                params.put("thirdPartyNickname", userName);
            } else {
                params.put("thirdPartyNickname", "");
            }
            this.logger.info("GameSDK thirdPartyLogin=%s", params);
            // The success handling matches guestLogin, so a third-party login ends in
            // onSDKLoginSuccess with the updated user.
            SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/sns_login", params, new SDKHttpRequestCallback() {
                @Override
                public void onSuccess(SDKHttpResponseModel response) {
                    SdkUserModel userModel = GameSDKCache.getInstance().updateSdkUserInfo(response.getDataObject());
                    if (userModel != null) {
                        GameSDK.this.callback.onSDKLoginSuccess(userModel);
                    } else {
                        GameSDK.this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "2");
                    }
                }

                @Override
                public void onFail(SDKHttpErrorModel error) {
                    GameSDK.this.callback.onSDKRequestFailed(error.getErrorCode(), error.getErrorMsg(), "2");
                }
            });
        }
    }

    //设置移行密码
    public void setMigrationPassword(String password, String passwordConfirmation) {
        // Checks run in this order: both present, then equal, then valid; for example, "abc" and
        // "abd" fail as not same before validity is ever checked.
        if (SDKStringUtil.isNullOrEmpty(password) || SDKStringUtil.isNullOrEmpty(passwordConfirmation)) {
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID, "password required", "4");
            return;
        }
        if (!password.equals(passwordConfirmation)) {
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_NOT_SAME, "passwords are not same", "4");
            return;
        }
        // Only the first password is validated and encrypted, since equality has already tied the
        // confirmation to it.
        if (!SDKStringUtil.isPasswordInValid(password)) {
            //合法
            password = SDKStringUtil.encryptPassword(password);
        } else {
            //非法，回调报错密码不合法
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_INVALID, "password invalid", "4");
            return;
        }
        String sdkHost = GameSDKCache.getSdkHost();
        this.logger.info("GameSDK sdkHost=%s", sdkHost);
        HashMap<String, String> params = new HashMap<>();
        params.put("password", password);
        this.logger.info("GameSDK setMigrationPassword=%s", params.keySet());
        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/set_migration_password", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel response) {
                // The model returned by updateSdkUserInfo is not checked here, so success is
                // reported with tag "4" whatever it returns.
                GameSDKCache.getInstance().updateSdkUserInfo(response.getDataObject());
                callback.onSDKRequestSuccess("4");
            }

            @Override
            public void onFail(SDKHttpErrorModel error) {
                callback.onSDKRequestFailed(error.getErrorCode(), error.getErrorMsg(), "4");
            }
        });

    }

    public final void bindThirdPartyAccount(
            String thirdPartyType,
            String userId,
            String userName
    ) {
        // Uses the same id check and form as thirdPartyLogin, but posts to the guest binding path
        // and reports with tag "3".
        if (SDKStringUtil.isNullOrEmpty(userId)) {
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED, "get third-party userId failed", "3");
        } else {
            String sdkHost = GameSDKCache.getSdkHost();
            this.logger.info("GameSDK sdkHost=%s", sdkHost);
            HashMap<String, String> params = new HashMap<>();
            params.put("deviceUpid", SDKDeviceInfoUtil.getAppInstallId(this.gameSetting.context));
            params.put("thirdPartyType", thirdPartyType);
            params.put("thirdPartyUserId", userId);
            if (!SDKStringUtil.isNullOrEmpty(userName)) {
                params.put("thirdPartyNickname", userName);
            } else {
                params.put("thirdPartyNickname", "");
            }
            this.logger.info("GameSDK thirdPartyBinding=%s", params);
            SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/guest_binding_sns", params, new SDKHttpRequestCallback() {
                @Override
                public void onSuccess(SDKHttpResponseModel response) {
                    SdkUserModel userModel = GameSDKCache.getInstance().updateSdkUserInfo(response.getDataObject());
                    if (userModel != null) {
                        // A successful binding calls onSDKRequestSuccess("3") rather than
                        // onSDKLoginSuccess; the refreshed user data goes only to
                        // updateSdkUserInfo.
                        GameSDK.this.callback.onSDKRequestSuccess("3");
                    } else {
                        GameSDK.this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_JSON_FORMAT_INVALID, "json format failed", "3");
                    }
                }

                @Override
                public void onFail(SDKHttpErrorModel error) {
                    GameSDK.this.callback.onSDKRequestFailed(error.getErrorCode(), error.getErrorMsg(), "3");
                }
            });
        }
    }

    /////////////////////////////////////
    //********Login Management End***********
    /////////////////////////////////////

    /////////////////////////////////////////////////////
    //********Role Management Start*********
    /////////////////////////////////////////////////////
    public void createOrUpdateRoleSuccess(String server, String serverName, String roleId, String roleName) {
        // All four fields are required; any null or empty one fails with tag "5" before a request
        // is made.
        if (SDKStringUtil.isNullOrEmpty(server) ||
                SDKStringUtil.isNullOrEmpty(serverName) ||
                SDKStringUtil.isNullOrEmpty(roleId) ||
                SDKStringUtil.isNullOrEmpty(roleName)
        ) {
            this.callback.onSDKRequestFailed(SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID, "required param missing", "5");
            return;
        }
        String sdkHost = GameSDKCache.getSdkHost();

        HashMap<String, String> params = new HashMap<>();
        params.put("gameServerId", server);
        params.put("gameServerName", serverName);
        params.put("gameRoleId", roleId);
        params.put("gameRoleName", roleName);

        SDKHttpRequestUtil.post(sdkHost + "/api/user/v1/register_game_account", params, new SDKHttpRequestCallback() {
            @Override
            public void onSuccess(SDKHttpResponseModel response) {
                // The response body is not read; reaching onSuccess is the whole result.
                GameSDK.this.callback.onSDKRequestSuccess("5");
            }

            @Override
            public void onFail(SDKHttpErrorModel error) {
                GameSDK.this.callback.onSDKRequestFailed(error.getErrorCode(), error.getErrorMsg(), "5");
            }
        });
    }

    /////////////////////////////////////////
    //********Purchase Management Start*********
    /////////////////////////////////////////

    public void purchaseItem(
            String accountId,
            String serverId,
            String productId,
            String productName,
            String productDescription,
            String price,
            String currency,
            String gameRoleId,
            String orderId,
            String cpExtraInfo
    ) {
        // productName and productDescription may be empty, but every other field must be present;
        // productId is length-checked only after its null check because of short-circuit
        // evaluation, so a 256-character id fails here.
        if (SDKStringUtil.isNullOrEmpty(accountId) ||
                SDKStringUtil.isNullOrEmpty(productId) ||
                SDKStringUtil.isNullOrEmpty(price) ||
                SDKStringUtil.isNullOrEmpty(currency) ||
                SDKStringUtil.isNullOrEmpty(gameRoleId) ||
                SDKStringUtil.isNullOrEmpty(serverId) ||
                SDKStringUtil.isNullOrEmpty(orderId) ||
                SDKStringUtil.isNullOrEmpty(cpExtraInfo) ||
                productId.length() > 255    //判断productId长度不可以超过255
        ) {
            this.callback.onSDKPayFailed(SDKConstant.SDK_CLIENT_ERROR_CODE_PARAM_INVALID, "required param empty");
            return;
        }
        // A stored access token is taken as proof of login; without one the purchase fails before
        // billing starts.
        String sdkAccessToken = this.getSdkAccessToken();
        if (SDKStringUtil.isNullOrEmpty(sdkAccessToken)) {
            this.callback.onSDKPayFailed(SDKConstant.SDK_CLIENT_ERROR_NEED_LOGIN_BEFORE_BILLING, "please login before purchase");
            return;
        }

        // Arguments are passed in BillingWrapper's order, which differs from this method's own
        // parameter order, and always with the in-app product type.
        BillingWrapper.getInstance().purchaseProduct(productId, productName, orderId, cpExtraInfo, productDescription, accountId, serverId, gameRoleId, price, currency, BillingClient.ProductType.INAPP);
    }

    /////////////////////////////////////////
    //********Purchase Management End*********
    /////////////////////////////////////////
    public void openCSMail(Activity activity, String userId, String userLevel, String userRegion) {
        // Without an activity there is nothing to start the chooser from, so the call only logs an
        // error.
        if (activity == null) {
            this.logger.error("openCustomerSupportCenter - current activity is missing");
            return;
        }
        // The mailto: selector limits which apps can handle the send intent, while the ACTION_SEND
        // intent itself carries the recipient, subject and body.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The recipient and subject both come from the game setting.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.gameSetting.getCsEmail()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.gameSetting.getCsEmailSubject());

        String deviceBrand = SDKDeviceInfoUtil.getDeviceBrand();
        String deviceModel = SDKDeviceInfoUtil.getDeviceModel();
        String deviceType = deviceBrand + " " + deviceModel;
        String deviceOsInfo = SDKDeviceInfoUtil.getDeviceOsVersion();
        String userAppVersion = SDKDeviceInfoUtil.getAppVersion(activity);
        StringBuilder emailContentBuilder = new StringBuilder();
        // The body is built as HTML so that its <br/> tags become line breaks when it is converted
        // to plain text below.
        emailContentBuilder.append("<html><body>");
        emailContentBuilder.append("下記の入力スペースにお問い合わせの内容をご記入の上、ご送信してください。");
        emailContentBuilder.append("<br/><br/>");
        emailContentBuilder.append("※課金の反映に関するお問い合わせの場合は、ご注文番号が確認できるメールまたは購入履歴画面のスクリーンショットを添付してください。（添付方法は端末によって異なります）");
        emailContentBuilder.append("<br/>");
        emailContentBuilder.append("\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc<br/>");
        emailContentBuilder.append("・問題が発生した日時：<br/>");
        emailContentBuilder.append("・お問い合わせ内容：<br/>");
        emailContentBuilder.append("<br/><br/><br/><br/><br/>");

        emailContentBuilder.append("\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc<br/>");

        emailContentBuilder.append("ユーザー情報");
        emailContentBuilder.append("<br/>【端末】").append(deviceType);
        emailContentBuilder.append("<br/>【OS】").append(deviceOsInfo);
        // userLevel and userRegion are joined with a colon on one line, so "12" and "asia" give
        // "12:asia".
        emailContentBuilder.append("<br/>【所属サーバー】").append(userLevel).append(":").append(userRegion);
        emailContentBuilder.append("<br/>【ユーザーID】").append(userId);
        emailContentBuilder.append("<br/>【アプリバージョン】").append(userAppVersion);
        emailContentBuilder.append("<br/>\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc\u30fc");

        emailContentBuilder.append("</body></html>");
        String textContent;
        // FROM_HTML_MODE_LEGACY is only available from API 24 (N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textContent = Html.fromHtml(emailContentBuilder.toString(), Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            textContent = Html.fromHtml(emailContentBuilder.toString()).toString();
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, textContent);
        emailIntent.setSelector(selectorIntent);

        // createChooser shows the matching email apps each time instead of using a remembered
        // default.
        activity.startActivity(Intent.createChooser(emailIntent, "CustomerSupport"));
    }

    public void adjustTrackEvent(String eventToken) {
        // The token is handed to Adjust unchanged; a null or empty token is not checked here.
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }
}
