/*
 * A Runnable that shows a toast with its fixed text and duration over Unity's current activity
 * when it runs, so it can be posted to the UI thread.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class MessageRunnable implements Runnable {
	private final String message;
	private final int durationType;

	MessageRunnable(String message, int durationType) {
		this.message = message;
		this.durationType = durationType;
	}

	@Override
	public void run() {
		Toast.makeText(UnityPlayer.currentActivity, message, durationType).show();
	}
}
