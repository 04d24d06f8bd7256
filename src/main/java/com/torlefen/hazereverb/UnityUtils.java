package com.torlefen.hazereverb;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages from the Android side to a Unity GameObject's method.
 */
public class UnityUtils {
    private static final UnityUtils instance = new UnityUtils();

    public static UnityUtils getInstanceInActivity() {
        return instance;
    }

    public void callUnity(String obj, String fun, String msg) {
        UnityPlayer.UnitySendMessage(obj, fun, msg);
    }
}
