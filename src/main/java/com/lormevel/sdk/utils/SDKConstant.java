/*
 * Holds the fixed values the SDK shares: HTTP settings and header names, API paths, preference
 * keys, client error codes and service hosts. Every member is a public static final constant, so
 * nothing here keeps state or needs setup. SDKLocalStorage reads and writes the preference keys,
 * SDKDeviceInfoUtil and SDKLocalStorage fall back to the "Unknown" mark, and SDKJsonUtil returns
 * the HTTP failure code. The numeric constants are boxed Integer objects rather than int.
 */
package com.lormevel.sdk.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SDKConstant {
    public static final String GAME_LOG_TAG = "NovaGameSDK";

    /**
     * Like every numeric constant here this is a boxed Integer, and comparing two such objects
     * with == compares references, so numeric comparisons need intValue() or equals.
     */
    public static final Integer GAME_SDK_HTTP_TIMEOUT_TIME_LONG = 15000;
    /**
     * API strings and bodies use UTF-8, while header values use ISO-8859-1, a single-byte charset;
     * String.getBytes with it turns characters outside that range into '?'.
     */
    public static final Charset SDK_API_ENCODING = StandardCharsets.UTF_8;
    public static final Charset SDK_API_HEADER_ENCODING = StandardCharsets.ISO_8859_1;

    public static final String SDK_API_HTTP = "http://";
    public static final String SDK_API_HTTPS = "https://";
    /**
     * Each content type names charset=UTF-8, which matches SDK_API_ENCODING.
     */
    public static final String SDK_API_CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    public static final String SDK_API_CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    public static final String SDK_API_CONTENT_TYPE_STREAM = "application/octet-stream; charset=UTF-8";
    public static final String SDK_API_CONTENT_TYPE_TEXT = "application/text; charset=UTF-8";
    public static final String SDK_API_CONTENT_TYPE_XML = "application/xml; charset=UTF-8";
    /**
     * Every SDK_API_X_CA_* header name below starts with this prefix, so a prefix check matches
     * all eight of them.
     */
    public static final String SDK_API_CA_HEADER_TO_SIGN_PREFIX_SYSTEM = "X-";
    public static final String SDK_API_LF = "&";
    public static final String SDK_API_CA_VERSION_VALUE = "1";
    public static final String SDK_API_USER_AGENT = "SDK-ANDROID-UA";

    /**
     * getSdkUserAccountType returns this guest value when nothing is stored, but clearLocalStorage
     * writes -1, so after a clear the read gives -1, not 0.
     */
    public static final Integer SDK_GUEST_ACCOUNT = 0;
    /**
     * Third-party login types are strings, unlike the integer account type above, so the two
     * cannot be compared directly.
     */
    public static final String THIRD_PARTY_LOGIN_APPLE = "1";
    public static final String THIRD_PARTY_LOGIN_GOOGLE = "2";

    public static final String SDK_API_HTTP_HEADER_ACCEPT = "Accept";
    public static final String SDK_API_HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    public static final String SDK_API_HTTP_HEADER_DATE = "Date";
    public static final String SDK_API_HTTP_HEADER_CONTENT_MD5 = "Content-MD5";
    /**
     * Named Sdk-Agent rather than the standard User-Agent header.
     */
    public static final String SDK_API_HTTP_HEADER_USER_AGENT = "Sdk-Agent";
    public static final String SDK_API_HTTP_HEADER_HOST = "Host";

    public static final String SDK_API_GET = "GET";
    public static final String SDK_API_POST = "POST";
    public static final String SDK_API_PUT = "PUT";
    public static final String SDK_API_DELETE = "DELETE";

    /**
     * Each endpoint path starts with a slash and carries no host; user paths sit under
     * /api/user/v1 and payment paths under /api/payment/v1.
     */
    public static final String SDK_API_USER_GUEST_LOGIN = "/api/user/v1/guest_login";
    public static final String SDK_API_USER_ACCOUNT_LOGIN = "/api/user/v1/account_login";
    public static final String SDK_API_USER_THIRD_PARTY_LOGIN = "/api/user/v1/sns_login";
    public static final String SDK_API_USER_THIRD_PARTY_BINDING = "/api/user/v1/guest_binding_sns";
    public static final String SDK_API_USER_GAME_ACCOUNT_DELETION = "/api/user/v1/delete_game_account";
    public static final String SDK_API_USER_GAME_ROLE_REGISTER = "/api/user/v1/register_game_account";
    public static final String SDK_API_USER_MIGRATION_LOGIN = "/api/user/v1/migration_login";
    public static final String SDK_API_USER_SET_MIGRATION_PASSWORD = "/api/user/v1/set_migration_password";
    public static final String SDK_API_PAYMENT_CREATE_SDK_ORDER = "/api/payment/v1/create_sdk_order";
    public static final String SDK_API_PAYMENT_UPDATE_SDK_ORDER_SUCCESS = "/api/payment/v1/sdk_order_success";
    public static final String SDK_API_PAYMENT_FAILED_SDK_ORDER = "/api/payment/v1/sdk_order_failed";

    public static final String SDK_API_X_CA_VERSION = "X-Version";
    public static final String SDK_API_X_CA_KEY = "X-Key";
    public static final String SDK_API_X_CA_CHANNEL_KEY = "X-Channel-Key";
    public static final String SDK_API_X_CA_TIMESTAMP = "X-Timestamp";
    public static final String SDK_API_X_CA_NONCE = "X-Nonce";
    public static final String SDK_API_X_CA_SIGNATURE = "X-Signature";
    public static final String SDK_API_X_CA_SIGNATURE_HEADERS = "X-Signature-Headers";
    public static final String SDK_API_X_CA_ACCESS_TOKEN = "X-AccessToken";

    /**
     * Keys in the "LormevelSDK" preferences file. The keys for user id, account type and password
     * flag repeat "Sdk" on purpose and must stay exactly as written to read existing data.
     */
    public static final String PLAYER_PREFS_SDK_ACCESS_TOKEN = "SdkApiAccessToken";
    public static final String PLAYER_PREFS_SDK_UID = "SdkSdkUserId";
    public static final String PLAYER_PREFS_SDK_USER_ACCOUNT_TYPE = "SdkSdkUserAccountType";
    public static final String PLAYER_PREFS_SDK_USER_EMAIL = "SdkApiUserEmail";
    public static final String PLAYER_PREFS_SDK_MIGRATION_ID = "SdkMigrationId";
    /**
     * saveSdkOrderId skips null or empty values and clearLocalStorage leaves this key alone, so a
     * stored order id stays until a non-empty one replaces it.
     */
    public static final String PLAYER_PREFS_SDK_IAP_ORDER_ID = "SdkApiOrderId";
    public static final String PLAYER_PREFS_GAME_ACCOUNT_ID = "SdkGameAccountId";
    public static final String PLAYER_PREFS_GAME_ROLE_ID = "SdkGameRoleId";
    public static final String PLAYER_PREFS_GAME_SERVER_ID = "SdkGameServerId";
    /**
     * getAppInstallId writes this once and returns the stored value from then on;
     * clearLocalStorage leaves it in place.
     */
    public static final String PLAYER_PREFS_APP_INSTALL_ID = "SdkAppInstallID";
    /**
     * The same key is used both in the "LormevelSDK" file and, with a prefix, in the global file, so
     * the two UDID paths keep separate values.
     */
    public static final String PLAYER_PREFS_REAL_DEVICE_ID = "SdkRealDeviceID";
    public static final String PLAYER_PREFS_DEVICE_IS_EMULATOR = "SdkDeviceIsEmulator";
    public static final String PLAYER_PREFS_SDK_USER_IS_SET_PASSWORD = "SdkSdkUserIsSetPassword";
    public static final String PLAYER_PREFS_GAME_ROLE_LEVEL = "SdkGameRoleLevel";
    public static final String PLAYER_PREFS_MEDIA_NAME = "SdkLocalMedia";

    /**
     * Fallback for values that cannot be read: getDeviceBrand, getDeviceModel and getAppVersion
     * return it, getAndroidID returns it on an exception, and the game account, role and server
     * reads return it when nothing is stored.
     */
    public static final String GAME_SDK_UNKNOWN_MARK = "Unknown";

    /**
     * getHttpRespCode reads the integer stored under "code" in a response object.
     */
    public static final String SDK_CLIENT_ERROR_CODE = "code";
    public static final String SDK_CLIENT_ERROR_MSG = "msg";

    /**
     * Separate from -1001, which SDKJsonUtil.getInt returns when a key is missing or not an
     * integer.
     */
    public static final Integer SDK_CLIENT_ERROR_INIT_FAILED = 1001;
    public static final Integer SDK_CLIENT_ERROR_JSON_FORMAT_INVALID = 1002;

    public static final Integer SDK_CLIENT_ERROR_CODE_PARAM_INVALID = 3001;
    /**
     * getHttpRespCode also returns this code when a response has no usable "code" field, so a
     * reply carrying 3002 and a reply without a code look the same to callers.
     */
    public static final Integer SDK_CLIENT_ERROR_CODE_HTTP_FAILURE = 3002;

    public static final Integer SDK_CLIENT_ERROR_ACCOUNT_THIRD_PARTY_LOGIN_FAILED = 3101;
    public static final Integer SDK_CLIENT_ERROR_ACCOUNT_TYPE_NOT_MATCH = 3102;

    public static final Integer SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_INVALID = 3111;
    public static final Integer SDK_CLIENT_ERROR_ACCOUNT_MIGRATION_PASSWORD_NOT_SAME = 3112;

    public static final Integer SDK_CLIENT_ERROR_PAYMENT_SERVICE_UNAVAILABLE = 3201;
    public static final Integer SDK_CLIENT_ERROR_PAYMENT_SERVICE_CREATE_ORDER_FAILED = 3202;

    public static final Integer SDK_CLIENT_ERROR_PAYMENT_ORDER_NOT_FOUND = 13026;
    public static final Integer SDK_CLIENT_ERROR_PAYMENT_RECEIPT_INVALID = 13003;
    public static final Integer SDK_CLIENT_ERROR_PAYMENT_RECEIPT_USED = 13004;
    public static final Integer SDK_CLIENT_ERROR_PAYMENT_ORDER_IN_PENDING = 13006;

    public static final Integer SDK_CLIENT_ERROR_PAYMENT_FAILED = 4000;
    public static final Integer SDK_CLIENT_ERROR_FAILED_TO_GET_PRODUCT_FROM_STORE = 4101;
    public static final Integer SDK_CLIENT_ERROR_NEED_LOGIN_BEFORE_BILLING = 4102;

    public static final String PAYMENT_HOST_SANDBOX_JP = "https://sdk-sandbox.gamesdk-jp.example";
    public static final String PAYMENT_HOST_PRODUCTION_JP = "https://sdk-production.gamesdk-jp.example";

    public static final String SDK_HOST_SANDBOX_NA = "https://sdk-production-global.gamesdk.example";
    public static final String SDK_HOST_PRODUCTION_NA = "https://sdk-production-global.gamesdk.example";

    public static final String SDK_HOST_SANDBOX_EUR = "https://sdk-production-global.gamesdk.example";
    public static final String SDK_HOST_PRODUCTION_EUR = "https://sdk-production-global.gamesdk.example";

    public static final String SDK_HOST_SANDBOX_SEA = "https://sdk-production-global.gamesdk.example";
    public static final String SDK_HOST_PRODUCTION_SEA = "https://sdk-production-global.gamesdk.example";

    public static final String SDK_HOST_SANDBOX_JP = "https://sdk-sandbox.gamesdk-jp.example";
    public static final String SDK_HOST_PRODUCTION_JP = "https://sdk-production.gamesdk-jp.example";
}
