/*
 * Walks the normal app start: Init and the activity lifecycle, the Adjust setup tied to it, a
 * guest login, and a teardown that must leave Adjust paused.
 */
package com.torlefen.hazereverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.lormevel.sdk.GameSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/** The start: `mvn -B test -Dtest=GameStartTest` prints what reaches Unity. */
public class GameStartTest extends GameFixture {
    @Test
    public void appStartsInitialisesTheSdkAndLogsInAGuest() throws Exception {
        // The fixture already read this message, but it stays in the list, so it is checked by
        // index.
        assertEquals("GameManager.OnSdkResult({\"event\":\"onSDKInitSuccess\"})", UnityPlayer.messages.get(0));
        assertTrue(GameSDK.getInstance().initialized && GameSDK.getInstance().created);
        assertEquals(activity, LibActivity.currentActivity);
        assertEquals("hzrvbapp0001", Adjust.config.appToken);
        assertTrue(Adjust.resumed);
        assertEquals(0, guestLogin().getInt("accountType"));
        assertTrue(UnityPlayer.messages.get(1).contains("onSDKLoginSuccess"));
        assertEquals(GameSDK.getInstance().getSdkUserId(), FlyFunGameApi.GetSdkUserId());
        // Running the activity down to destroy must leave Adjust no longer resumed.
        controller.pause().stop().destroy();
        assertTrue(!Adjust.resumed);
    }
}
