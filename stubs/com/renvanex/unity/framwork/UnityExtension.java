// Stand-in for the Unity bridge framework's sender (com.renvanex.unity.framwork.UnityExtension); not the framework's code.
// Hands the message to the game through the Unity stand-in as one JSON object, which logs what the game receives.
package com.renvanex.unity.framwork;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Map;

public class UnityExtension {
    public static final String GAME_OBJECT = "UnityExtension";
    public static final String METHOD = "OnMessage";

    public static void sendToUnity(Map<String, String> params) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, new JSONObject(params).toString());
    }
}
