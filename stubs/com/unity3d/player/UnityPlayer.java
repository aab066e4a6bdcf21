package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine: holds the game's activity and prints each message sent to a game object.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Unity delivers the message to that method of the game object; this stub only prints it.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println(gameObject + "." + method + "(" + message + ")");
	}
}
