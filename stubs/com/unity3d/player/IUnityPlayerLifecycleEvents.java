// Stand-in for Unity's player (com.unity3d.player), the engine that hosts the games; not Unity's code.
package com.unity3d.player;

/** What the Unity player tells its activity about its own lifetime. */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
