/*
 * Shared setup for every Robolectric test of the game bridge. One stub game server is started on
 * the first test and reused. Before each test, the SDK, Adjust, billing and Unity stubs are reset,
 * a fresh device id is set, the Unity callback target is registered and LibActivity is started.
 * Tests then read what the SDK sends to Unity in arrival order through next, which keeps its own
 * read index. The setup consumes the init success message itself, so a test's first read sees the
 * reply to its own call.
 */
package com.torlefen.hazereverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.lormevel.sdk.GameSDK;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.lormevel.sdk.core.GameSDKCache;
import com.lormevel.sdk.utils.SDKLocalStorage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;

import stub.gameserver.GameServer;
import sun.misc.Unsafe;

/** Starts the server stand-in once, then per test: fresh SDK singletons, Unity target set, LibActivity started. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameFixture {
    /**
     * Created on the first setup and reused by later tests, so users it holds can outlive a single
     * test.
     */
    static GameServer server;
    ActivityController<LibActivity> controller;
    LibActivity activity;
    /**
     * Index of the next unread entry in UnityPlayer.messages. It starts at zero for each test
     * because JUnit builds a new fixture instance and setup clears the list.
     */
    int read;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            // Listens on loopback port 443, using the keystore named by a system property.
            server = new GameServer(new InetSocketAddress("127.0.0.1", 443), System.getProperty("test.tls.keystore"),
                    "changeit".toCharArray(), Map.of("hazereverb-gp", "hazereverb-gp-secret"));
        }
        // Every SDK singleton and cached flag is cleared before Init, so no state from the
        // previous test carries into this one.
        GameSDK.instance = null;
        GameSDKCache.instance = null;
        GameSDKCache.initStarted = false;
        GameSDKCache.sdkReady = false;
        GameSDKCache.activityRef = null;
        BillingWrapper.instance = null;
        Adjust.config = null;
        Adjust.trackedEvents.clear();
        UnityPlayer.messages.clear();
        // a device of its own for each test
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        // Android grants the normal permission INTERNET at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The hook runs before Init and before the activity is built, so a subclass can change
        // what startup sees.
        beforeStart();
        FlyFunGameApi.Init("GameManager", "OnSdkResult");
        // Robolectric's setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(LibActivity.class).setup();
        activity = controller.get();
        // a static final field: only Unsafe writes it
        Field prefs = SDKLocalStorage.class.getField("globalPreferences");
        Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
        // staticFieldBase and staticFieldOffset locate the static slot, and the write points the
        // SDK's global storage at the application's "core_sdk_global" preferences.
        unsafe.putObject(unsafe.staticFieldBase(prefs), unsafe.staticFieldOffset(prefs),
                RuntimeEnvironment.getApplication().getSharedPreferences("core_sdk_global", Context.MODE_PRIVATE));
        next(); // onSDKInitSuccess
    }

    /** Runs before LibActivity starts. */
    void beforeStart() throws Exception {
    }

    /** The next message that reaches Unity, waiting for the SDK's request thread and the main looper. */
    String next() throws InterruptedException {
        // Up to 500 polls with 20 ms sleeps wait about 10 seconds. Each pass idles the main looper
        // so that callbacks posted from the request thread reach Unity.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (UnityPlayer.messages.size() > read) {
                return UnityPlayer.messages.get(read++);
            }
            Thread.sleep(20);
        }
        fail("nothing reached Unity; got " + UnityPlayer.messages);
        return null;
    }

    /** The next Unity message's JSON payload. */
    JSONObject nextJson() throws Exception {
        String msg = next();
        // Messages look like "Target.Method(payload)", and the payload is the text between the
        // first '(' and the final character. For example,
        // "GameManager.OnSdkResult({\"event\":\"onSDKInitSuccess\"})" yields the inner JSON
        // object.
        return new JSONObject(msg.substring(msg.indexOf('(') + 1, msg.length() - 1));
    }

    JSONObject guestLogin() throws Exception {
        FlyFunGameApi.GuestLogin();
        return nextJson();
    }

    /**
     * Each assertion carries the whole message as its text, so a mismatch shows the full payload.
     */
    static void assertFailure(JSONObject msg, int code, String path) throws Exception {
        assertEquals(msg.toString(), "onSDKRequestFailed", msg.getString("event"));
        assertEquals(msg.toString(), code, msg.getInt("code"));
        assertEquals(msg.toString(), path, msg.getString("path"));
    }
}
