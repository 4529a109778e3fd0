package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity player, which the game's Unity runtime provides and which is not rebuilt
 * here. UnitySendMessage hands a message to a game object's method in the Unity scene; this one
 * keeps each message it got.
 */
public class UnityPlayer {

    /** A message as the SDK sent it: game object, method and payload. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    /**
     * The message is only kept here; Unity delivers it to the game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String payload) {
        messages.add(new String[] {gameObject, method, payload});
    }
}
