package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's message bridge (the engine is not rebuilt here). Each message
 * that Java sends to a game object is kept and logged, so a run can read what the game received.
 */
public class UnityPlayer {
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        Log.i("UnityPlayer", line);
    }
}
