package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * A plain stand-in for Unity's player, which hosts the plug-in in a game and is not rebuilt here.
 * It logs each message that the Unity scene would receive.
 */
public class UnityPlayer {
	// The activity that Unity runs in; the host sets it.
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
	}
}
