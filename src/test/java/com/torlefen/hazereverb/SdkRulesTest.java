/*
 * Pins down the rules the SDK's calls rest on, one rule per test. Most tests call its utility
 * classes directly instead of going through a login or purchase. Each test builds its inputs in
 * place and asserts exact outputs: the signing string, parsed codes, stored values and their
 * defaults, which passwords pass, settings validity, which log lines pass a level, and purchase
 * signature results. settingFromManifest rebuilds a fresh setting from the cached one, so each
 * settings check breaks a single field.
 */
package com.torlefen.hazereverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.lormevel.sdk.billingUtil.BillingSecurity;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.core.GameSDKSetting;
import com.lormevel.sdk.network.SDKHttpRequestUtil;
import com.lormevel.sdk.network.SDKHttpResponseModel;
import com.lormevel.sdk.utils.LogLevel;
import com.lormevel.sdk.utils.Logger;
import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKLocalStorage;
import com.lormevel.sdk.utils.SDKStringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;
import java.util.TreeMap;

/** The rules the SDK calls rest on: signing, response parsing, storage, passwords, settings, logging, receipts. */
public class SdkRulesTest extends GameFixture {
    @Test
    public void requestSigning() throws Exception {
        // A TreeMap keeps the headers in key order. Map.of has no defined iteration order, so
        // without it the order in which the headers reach buildSignParams would not be fixed.
        Map<String, String> headers = new TreeMap<>(Map.of("Accept", "application/json; charset=utf-8", "X-Key", "k", "X-Nonce", "n"));
        Map<String, String> signed = SDKHttpRequestUtil.buildSignParams(new URL("https://h/api/p?x=1"), headers, Map.of("a", "b"));
        // Only the X- headers are listed as signed. Accept is left out of this list, although its
        // value still comes right after the method in the signing string.
        assertEquals("X-Key,X-Nonce", signed.get("willSignKeys"));
        // The parts are joined with &: the method, the Accept value, each signed header as
        // name:value in key order, the URL path and query without the host, and a last part
        // derived from the body.
        assertEquals("POST&application/json; charset=utf-8&X-Key:k&X-Nonce:n&/api/p&x=1&eyJhIjoiYiJ9", signed.get("willSignStrings"));
        // the server refuses a request signed with another secret: HTTP 401 reads as 3002
        GameSDKCache.getInstance().setting.setAppChannelSecret("wrong");
        FlyFunGameApi.GuestLogin();
        assertFailure(nextJson(), 3002, "2");
    }

    @Test
    public void responseParsing() throws Exception {
        SDKHttpResponseModel ok = new SDKHttpResponseModel("{\"code\":0,\"msg\":\"ok\",\"data\":{\"accessToken\":\"t\",\"userId\":\"7\",\"accountType\":2}}");
        assertTrue(ok.isSuccess());
        // updateSdkUserInfo returns the user built from data and also stores its accountType,
        // which is read back as 2 below.
        assertEquals("7", GameSDKCache.getInstance().updateSdkUserInfo(ok.getDataObject()).getUserId());
        assertEquals(2, SDKLocalStorage.getSdkUserAccountType(activity));
        SDKHttpResponseModel error = new SDKHttpResponseModel("{\"code\":13004,\"msg\":\"used\",\"data\":{}}");
        assertEquals(13004, error.getCode());
        assertEquals("used", error.getServiceMsg());
        // With a non-zero code there is no data object, even though data is present as {}.
        assertNull(error.getDataObject());
        // A body that is not JSON reads as 3002, the same code the signing case gets for HTTP 401.
        assertEquals(3002, new SDKHttpResponseModel("<html>").getCode());
        // A user object with only userId gives null, and the stored user id stays 7 from the
        // earlier update.
        assertNull(GameSDKCache.getInstance().updateSdkUserInfo(new JSONObject().put("userId", "8")));
        assertEquals("7", SDKLocalStorage.getSdkUserID(activity));
    }

    @Test
    public void localStorage() {
        // Fresh storage gives account type 0, while clearLocalStorage leaves -1, so the two states
        // differ.
        assertEquals(0, SDKLocalStorage.getSdkUserAccountType(activity));
        SDKLocalStorage.saveAccessToken(activity, "t1");
        // Saving an empty token is ignored, and t1 stays.
        SDKLocalStorage.saveAccessToken(activity, "");
        assertEquals("t1", SDKLocalStorage.getAccessToken(activity));
        SDKLocalStorage.clearLocalStorage(activity);
        // After clearing, the token reads as the empty string, not null.
        assertEquals("", SDKLocalStorage.getAccessToken(activity));
        assertEquals(-1, SDKLocalStorage.getSdkUserAccountType(activity));
        SDKLocalStorage.saveGlobalString("k", "v");
        assertEquals("v", SDKLocalStorage.getGlobalString("k", "d"));
        // Saving an empty global string makes the getter return the default d.
        SDKLocalStorage.saveGlobalString("k", "");
        assertEquals("d", SDKLocalStorage.getGlobalString("k", "d"));
    }

    @Test
    public void passwordRules() {
        // From the cases: 5 and 16 characters fail while 6 and 15 pass, and spaces, underscores
        // and non-ASCII letters fail. As far as tested, valid passwords are 6 to 15 ASCII letters
        // or digits, and null and empty are invalid.
        for (String bad : new String[]{null, "", "abc12", "abcdefgh1234567x", "abc 123", "abc_123", "パスワード12"}) {
            assertTrue(bad, SDKStringUtil.isPasswordInValid(bad));
        }
        for (String good : new String[]{"abc123", "ABCdef123456789"}) {
            assertFalse(good, SDKStringUtil.isPasswordInValid(good));
        }
        assertEquals(344, SDKStringUtil.encryptPassword("abc123").length());
    }

    @Test
    public void settingsCheck() {
        GameSDKSetting setting = settingFromManifest();
        assertTrue(setting.isGameSDKConfigValid());
        // A channel id with a letter, 12a, fails the check.
        assertFalse(setting.setAppChannelId("12a").isGameSDKConfigValid());
        // Each case here starts from a fresh copy, so exactly one field is wrong at a time:
        // environment staging or null, an empty Play key, or a null support email.
        assertFalse(settingFromManifest().setEnvironment("staging").isGameSDKConfigValid());
        assertFalse(settingFromManifest().setAppGPBase64Key("").isGameSDKConfigValid());
        assertFalse(settingFromManifest().setCsEmail(null).isGameSDKConfigValid());
        assertFalse(settingFromManifest().setEnvironment(null).isGameSDKConfigValid());
        // Region names are matched case-sensitively: sea passes and SEA fails.
        assertTrue(setting.checkAppServerRegion("sea"));
        assertFalse(setting.checkAppServerRegion("SEA"));
    }

    @Test
    public void finishedActivityIsReplaced() {
        // A second activity is refused while the fixture's activity is still running. Only after
        // that activity finishes does setActivity replace it.
        GameSDKCache.setActivity(Robolectric.buildActivity(Activity.class).get());
        assertSame(activity, GameSDKCache.getActivity());
        activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).get();
        GameSDKCache.setActivity(next);
        assertSame(next, GameSDKCache.getActivity());
    }

    /**
     * Builds a new setting from the cached setting's fields, so a check can change one value
     * without changing the SDK's own setting object.
     */
    GameSDKSetting settingFromManifest() {
        GameSDKSetting s = GameSDKCache.getInstance().setting;
        return GameSDKSetting.Builder().setContext(activity).setAppKey(s.appKey).setAppChannelKey(s.appChannelKey)
                .setAppChannelSecret(s.appChannelSecret).setAppChannelId(s.appChannelId).setEnvironment(s.environment)
                .setAppGPBase64Key(s.appGPBase64Key).setCsEmail(s.csEmail).setCsEmailSubject(s.csEmailSubject);
    }

    @Test
    public void loggerLevels() {
        Logger logger = new Logger();
        // At WARN, info is dropped and warn is logged with its format applied, as shown 2.
        logger.setLogLevel(LogLevel.WARN, false);
        logger.info("hidden %d", 1);
        logger.warn("shown %d", 2);
        // The string form error raises the level above warn, so the next warn is dropped.
        logger.setLogLevelString("error", false);
        logger.warn("hidden");
        logger.setLogLevel(LogLevel.SUPRESS, true);
        // After lockLogLevel the VERBOSE request is ignored, so the level stays SUPRESS and Assert
        // logs nothing.
        logger.lockLogLevel();
        logger.setLogLevel(LogLevel.VERBOSE, true);
        logger.Assert("hidden");
        // warnInProduction still logs at WARN while logging is suppressed.
        logger.warnInProduction("always %s", "shown");
        StringBuilder seen = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDKConstant.GAME_LOG_TAG)) {
            // Only lines containing shown or hidden are kept, so other logs under the SDK's tag do
            // not affect the result. Each entry is recorded as its level followed by its message.
            if (item.msg.contains("shown") || item.msg.contains("hidden")) seen.append(item.type).append(item.msg).append(';');
        }
        assertEquals(Log.WARN + "shown 2;" + Log.WARN + "always shown;", seen.toString());
    }

    @Test
    public void purchaseSignatureCheck() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("{\"productId\":\"gem_100\"}".getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        // The same productId is passed in every call, so each false result comes from the key, the
        // data or the signature.
        assertTrue(BillingSecurity.verifyPurchase("gem_100", key, "{\"productId\":\"gem_100\"}", signature));
        assertFalse(BillingSecurity.verifyPurchase("gem_100", key, "{\"productId\":\"gem_999\"}", signature));
        // The configured Play key cannot match the freshly generated pair, so even the genuine
        // signature fails.
        assertFalse(BillingSecurity.verifyPurchase("gem_100", GameSDKCache.getInstance().setting.appGPBase64Key, "{\"productId\":\"gem_100\"}", signature));
        // An unparseable key and an empty signature both give false rather than throwing.
        assertFalse(BillingSecurity.verifyPurchase("gem_100", "not a key", "{\"productId\":\"gem_100\"}", signature));
        assertFalse(BillingSecurity.verifyPurchase("gem_100", key, "{\"productId\":\"gem_100\"}", ""));
    }
}
