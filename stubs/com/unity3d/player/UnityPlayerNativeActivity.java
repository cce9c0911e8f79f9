// Stand-in for the Unity engine's activity: a plain Activity.
package com.unity3d.player;

/**
 * Empty, unlike Unity's, which creates the player view.
 */
public class UnityPlayerNativeActivity extends android.app.Activity {
}
