/*
 * Listener contract that inherits IUnityAdsListener and redeclares its fetch-completed callback.
 */
package com.unity3d.ads.android.unity3d;

import com.unity3d.ads.android.IUnityAdsListener;

public interface IUnityAdsExtendedListener extends IUnityAdsListener {
	/**
	 * The override annotation requires a supertype to declare this signature.
	 */
	@Override
	public void onFetchCompleted(String placementId);
}
