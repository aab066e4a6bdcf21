package com.unity3d.ads.android;

/**
 * Stand-in for the Unity Ads SDK's listener.
 */
public interface IUnityAdsListener {
	public void onFetchCompleted(String placementId);
}
