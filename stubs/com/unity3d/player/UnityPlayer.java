// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine hosts the game and is not
// part of this project): UnitySendMessage records and prints each message that reaches the game.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Messages in the order they reached the game, each as "object.method(message)". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        messages.add(line);
        System.out.println("Unity <- " + line);
    }
}
