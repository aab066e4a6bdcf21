package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for Amazon's In-App Purchasing SDK: the observer that PurchasingManager answers through.
 */
public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {}
	public void onSdkAvailable(boolean isSandboxMode) {}
	public void onGetUserIdResponse(GetUserIdResponse response) {}
	public void onItemDataResponse(ItemDataResponse response) {}
	public void onPurchaseResponse(PurchaseResponse response) {}
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {}
}
