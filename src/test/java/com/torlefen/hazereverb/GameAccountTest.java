/*
 * Drives the account calls of FlyFunGameApi the way Unity makes them. Each test checks two things:
 * the JSON each call sends back through the fixture's message queue, and the user records kept by
 * the stub server. Each test starts from a fresh SDK and device id, so a guest login creates a new
 * server user whose id, token and migration id the later assertions compare against. Failures are
 * matched by code and by the path string, which the tests expect to be the same for every reply of
 * one call.
 */
package com.torlefen.hazereverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormevel.sdk.GameSDK;
import com.lormevel.sdk.core.GameSDKCache;

import org.json.JSONObject;
import org.junit.Test;

/** Login, migration, logout, deletion, region and role calls as Unity makes them. */
public class GameAccountTest extends GameFixture {
    @Test
    public void accountLoginUsesTheStoredToken() throws Exception {
        // With no stored token yet, the first AccountLogin answers with a logout event rather than
        // a login.
        FlyFunGameApi.AccountLogin();
        assertEquals("onSDKLogout", nextJson().getString("event"));
        String userId = guestLogin().getString("userId");
        // The guest login stored a token, so this second call logs the same user back in.
        FlyFunGameApi.AccountLogin();
        JSONObject login = nextJson();
        assertEquals("onSDKLoginSuccess", login.getString("event"));
        assertEquals(userId, login.getString("userId"));
        assertEquals(userId, FlyFunGameApi.GetSdkUserId());
        assertEquals(server.usersById.get(userId).accessToken, FlyFunGameApi.GetSdkAccessToken());
        assertEquals(server.usersById.get(userId).migrationId, FlyFunGameApi.GetSdkUserMigrationId());
        // A guest account reports type 0 and has neither a bound account nor a migration password
        // yet.
        assertEquals(0, FlyFunGameApi.GetSdkUserAccountType());
        assertFalse(FlyFunGameApi.HasBindAccount());
        assertFalse(FlyFunGameApi.IsSetMigrationPassword());
    }

    @Test
    public void setMigrationPasswordThenLogInWithIt() throws Exception {
        JSONObject guest = guestLogin();
        // The asserted rejections are: empty values give 3001, a confirmation that differs gives
        // 3112, and a five-character password gives 3111. Six matching characters succeed.
        FlyFunGameApi.SetMigrationPassword("", "");
        assertFailure(nextJson(), 3001, "4");
        FlyFunGameApi.SetMigrationPassword("abc123", "abc124");
        assertFailure(nextJson(), 3112, "4");
        FlyFunGameApi.SetMigrationPassword("abc12", "abc12");
        assertFailure(nextJson(), 3111, "4");
        FlyFunGameApi.SetMigrationPassword("abc123", "abc123");
        assertEquals("{\"event\":\"onSDKRequestSuccess\",\"path\":\"4\"}", nextJson().toString());
        assertTrue(FlyFunGameApi.IsSetMigrationPassword());

        // Logging out clears the access token to an empty string, so the MigrationLogin calls
        // below run without a session.
        FlyFunGameApi.Logout();
        assertEquals("onSDKLogout", nextJson().getString("event"));
        assertEquals("", FlyFunGameApi.GetSdkAccessToken());
        FlyFunGameApi.MigrationLogin(guest.getString("migrationId"), "");
        assertFailure(nextJson(), 3001, "2");
        // A hyphen brings the same 3111 as the too-short password. An unknown migration id with a
        // valid password gives 10003.
        FlyFunGameApi.MigrationLogin(guest.getString("migrationId"), "abc-123");
        assertFailure(nextJson(), 3111, "2");
        FlyFunGameApi.MigrationLogin("NOSUCHID", "abc123");
        assertFailure(nextJson(), 10003, "2");
        // The right password restores the original guest user id instead of creating a new user.
        FlyFunGameApi.MigrationLogin(guest.getString("migrationId"), "abc123");
        JSONObject login = nextJson();
        assertEquals("onSDKLoginSuccess", login.getString("event"));
        assertEquals(guest.getString("userId"), login.getString("userId"));
    }

    @Test
    public void deleteAccount() throws Exception {
        String userId = guestLogin().getString("userId");
        FlyFunGameApi.DelAccount();
        assertEquals("onSDKAccountDeletionSuccess", nextJson().getString("event"));
        // Deletion removes the record on the stub server and clears the SDK user id, so a second
        // deletion fails with 10002.
        assertNull(server.usersById.get(userId));
        assertEquals("", FlyFunGameApi.GetSdkUserId());
        FlyFunGameApi.DelAccount();
        assertFailure(nextJson(), 10002, "6");
    }

    @Test
    public void serverRegion() throws Exception {
        assertEquals("https://sdk-production-global.gamesdk.example", GameSDKCache.getSdkHost());
        GameSDK.getInstance().setSdkServerRegion("jp");
        assertEquals("https://sdk-sandbox-jp.gamesdk.example", GameSDKCache.getSdkHost());
        // An unknown region such as "mars" leaves the previously chosen host in place, and guest
        // login still works after the switch.
        GameSDK.getInstance().setSdkServerRegion("mars");
        assertEquals("https://sdk-sandbox-jp.gamesdk.example", GameSDKCache.getSdkHost());
        assertEquals("onSDKLoginSuccess", guestLogin().getString("event"));
    }

    @Test
    public void updateRole() throws Exception {
        String userId = guestLogin().getString("userId");
        // An empty second argument is rejected with 3001.
        FlyFunGameApi.UpdateRole("warrior", "", "12", "S1");
        assertFailure(nextJson(), 3001, "5");
        FlyFunGameApi.UpdateRole("warrior", "900", "12", "S1");
        assertEquals("{\"event\":\"onSDKRequestSuccess\",\"path\":\"5\"}", nextJson().toString());
        // The role is stored under a key that joins the third and first arguments with a slash.
        // The fourth argument is kept as gameServerName and the second as gameRoleName.
        assertEquals("{\"gameServerName\":\"S1\",\"gameRoleName\":\"900\"}", server.usersById.get(userId).roles.get("12/warrior").toString());
    }
}
