package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's In-App Purchasing SDK: the answer to an item data request.
 */
public class ItemDataResponse {
	/**
	 * Unlike the SDK, has no FAILED status; item data requests never fail here.
	 */
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS }
	private final Map<String, Item> items;
	private final Set<String> unavailableSkus;

	ItemDataResponse(Map<String, Item> items, Set<String> unavailableSkus) { this.items = items; this.unavailableSkus = unavailableSkus; }
	public ItemDataRequestStatus getItemDataRequestStatus() { return unavailableSkus.isEmpty() ? ItemDataRequestStatus.SUCCESSFUL : ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS; }
	public Map<String, Item> getItemData() { return items; }
	public Set<String> getUnavailableSkus() { return unavailableSkus; }
}
