/*
 * Passes the game's store requests to PurchasingManager and sends each result back to one Unity
 * game object through UnitySendMessage. init must run first: it keeps the object name and verify
 * URL, checks the manifest receiver, and registers the observer that purchase writes into. One
 * lazily created instance holds this state, and package-private accessors share the user ID,
 * sandbox flag and verify URL within the package.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class the game calls; every answer reaches the game object named in init as a JSON message.
 */
public class AmazonIapController {
	private static AmazonIapController instance;
	private String gameObjectName;
	private String verifyURL;
	private String userId;
	private boolean sandboxMode = false;
	AmazonPurchaseObserver observer;

	public static synchronized AmazonIapController getInstance() {
		if(instance == null)
			instance = new AmazonIapController();
		return instance;
	}

	/**
	 * Logging is switched before the receiver check because that check's notice depends on it;
	 * calling init again registers a new observer in place of the old one.
	 */
	public void init(String gameObjectName, String publicKey, String verifyURL, boolean logEnabled) {
		this.gameObjectName = gameObjectName;
		this.verifyURL = verifyURL;
		ManifestUtil.logEnabled = logEnabled;
		ManifestUtil.checkReceiverDeclared("com.amazon.inapp.purchasing.ResponseReceiver", true, null);
		observer = new AmazonPurchaseObserver(UnityPlayer.currentActivity, publicKey);
		PurchasingManager.registerObserver(observer);
	}

	public void requestItemData(String[] skus) {
		// Duplicate SKUs collapse in the set, so {gem, gem, unknown} becomes two requested SKUs.
		PurchasingManager.initiateItemDataRequest(new HashSet<String>(Arrays.asList(skus)));
	}

	public void purchase(String sku) {
		// The request ID is kept on the observer, so a purchase before init throws
		// NullPointerException.
		observer.pendingRequestId = PurchasingManager.initiatePurchaseRequest(sku);
	}

	void setSandboxMode(boolean sandboxMode) {
		this.sandboxMode = sandboxMode;
	}

	void onSdkAvailable() {
		// The game object receives the flag as the text true or false.
		UnityPlayer.UnitySendMessage(gameObjectName, "OnSdkAvailable", String.valueOf(sandboxMode));
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	String getUserId() {
		return userId;
	}

	String getVerifyURL() {
		return verifyURL;
	}

	/**
	 * Sends a JSON object made of the given name and value pairs to the game object.
	 */
	void sendMessage(String method, Object... pairs) {
		UnityPlayer.UnitySendMessage(gameObjectName, method, json(pairs).toString());
	}

	static JSONObject json(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			// Pairs are read as name, value, name, value, so an odd count throws
			// ArrayIndexOutOfBoundsException. A null value becomes JSONObject.NULL, which keeps
			// the key and prints it as null. A JSONException ends the loop and returns only the
			// earlier pairs.
			for(int i = 0; i < pairs.length; i += 2)
				json.put((String)pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
