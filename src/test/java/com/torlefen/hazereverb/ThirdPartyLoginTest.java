/*
 * Checks Google and Apple login and binding through FlyFunGameApi, with no real provider behind
 * them. For Google, googleAnswers takes the sign-in activity the SDK started for a result and
 * returns to it extras the test builds. For Apple, the FirebaseAuth stub signs in on the main
 * thread with a uid derived from the provider and the device. Each test calls the API, answers,
 * and reads the outcome with nextJson: success events, failure codes, the account type and whether
 * the same user id comes back.
 */
package com.torlefen.hazereverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import com.lormevel.sdk.utils.SDKLocalStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Google (the test answers as the Google app would) and Apple (Firebase Auth stand-in) login and binding. */
public class ThirdPartyLoginTest extends GameFixture {
    /** Answers the sign-in activity LibActivity started as the Google app does: status and account extras. */
    void googleAnswers(Status status, String googleId) throws Exception {
        // Takes the next activity started for a result, so this must be called after the API call
        // that opens the sign-in.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        Intent data = new Intent().putExtra("googleSignInStatus", status);
        if (googleId != null) {
            // An account is attached only when a googleId is given. A null id sends the status
            // alone, as in the cancelled case.
            data.putExtra("googleSignInAccount", GoogleSignInAccount.zab(new JSONObject().put("id", googleId)
                    .put("displayName", "Gina").put("expirationTime", "4102444800").put("obfuscatedIdentifier", googleId)
                    .put("grantedScopes", new org.json.JSONArray()).toString()));
        }
        // The result code follows the status: RESULT_OK on success and RESULT_CANCELED otherwise.
        shadowOf(activity).receiveResult(started.intent, status.isSuccess() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    @Test
    public void googleLoginAndFailedSignIn() throws Exception {
        FlyFunGameApi.GoogleLogin();
        googleAnswers(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null);
        assertFailure(nextJson(), 3101, "2");
        FlyFunGameApi.GoogleLogin();
        // The nanoTime suffix gives each call a Google id that has not been used before.
        googleAnswers(Status.RESULT_SUCCESS, "g-" + System.nanoTime());
        JSONObject login = nextJson();
        assertEquals("onSDKLoginSuccess", login.getString("event"));
        assertEquals(2, login.getInt("accountType"));
        assertTrue(FlyFunGameApi.HasBindAccount());
    }

    @Test
    public void googleBindingOfAGuestThenRefusedForTheBoundAccount() throws Exception {
        String userId = guestLogin().getString("userId");
        String googleId = "g-" + System.nanoTime();
        FlyFunGameApi.OpenBindGoogle();
        googleAnswers(Status.RESULT_SUCCESS, googleId);
        assertEquals("{\"event\":\"onSDKRequestSuccess\",\"path\":\"3\"}", nextJson().toString());
        assertEquals(2, FlyFunGameApi.GetSdkUserAccountType());
        FlyFunGameApi.OpenBindGoogle();
        assertFailure(nextJson(), 3102, "3");
        FlyFunGameApi.Logout();
        next();
        FlyFunGameApi.GoogleLogin();
        googleAnswers(Status.RESULT_SUCCESS, googleId);
        // Logging in with the bound Google id returns the guest's user id, so binding attached
        // that Google id to the guest.
        assertEquals(userId, nextJson().getString("userId"));
    }

    @Test
    public void appleLoginBindingAndErrors() throws Exception {
        guestLogin();
        FlyFunGameApi.OpenBindApple();
        assertEquals("{\"event\":\"onSDKRequestSuccess\",\"path\":\"3\"}", nextJson().toString());
        assertEquals(1, FlyFunGameApi.GetSdkUserAccountType());
        String userId = FlyFunGameApi.GetSdkUserId();
        FlyFunGameApi.OpenBindApple();
        assertFailure(nextJson(), 3102, "3");
        FlyFunGameApi.AppleLogin();
        assertEquals(userId, nextJson().getString("userId"));

        // a reinstall makes a new guest, which cannot take the same Apple account
        FlyFunGameApi.Logout();
        next();
        SDKLocalStorage.saveLocalAppInstallID(activity, "");
        assertEquals(0, guestLogin().getInt("accountType"));
        FlyFunGameApi.OpenBindApple();
        // The FirebaseAuth stub derives the Apple uid from the device, so this new guest gets the
        // uid already bound to the first user and is refused with 10006.
        assertFailure(nextJson(), 10006, "3");

        activity.finish();
        FlyFunGameApi.AppleLogin();
        // With the activity finishing, the FirebaseAuth stub fails the sign-in. The test expects
        // the same code and path as the cancelled Google sign-in.
        assertFailure(nextJson(), 3101, "2");
    }
}
