package com.amazon.inapp.purchasing;

import static com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus.*;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Amazon's In-App Purchasing SDK (the billing store): an in-memory sandbox store that answers each
 * request later on the main thread through the registered observer. Purchases stay unpaid (FAILED) unless a
 * test's own call sets paid.
 */
public final class PurchasingManager {
	public static final Map<String, Item> catalog = new HashMap<String, Item>();
	public static String userId;
	public static boolean paid;
	private static final int pageSize = 2;
	private static final Map<String, List<Receipt>> receipts = new HashMap<String, List<Receipt>>();
	private static BasePurchasingObserver observer;

	public static void registerObserver(BasePurchasingObserver registered) {
		observer = registered;
		// This stub always reports sandbox mode true; the SDK reports whether it really runs in
		// sandbox mode.
		answer(() -> observer.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest() {
		GetUserIdResponse response = new GetUserIdResponse(userId);
		return answer(() -> observer.onGetUserIdResponse(response));
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		Map<String, Item> items = new HashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		for(String sku : skus) {
			if(catalog.containsKey(sku))
				items.put(sku, catalog.get(sku));
			else
				unavailable.add(sku);
		}
		ItemDataResponse response = new ItemDataResponse(items, unavailable);
		return answer(() -> observer.onItemDataResponse(response));
	}

	public static String initiatePurchaseRequest(String sku) {
		String requestId = UUID.randomUUID().toString();
		Item item = catalog.get(sku);
		List<Receipt> held = held();
		PurchaseResponse.PurchaseRequestStatus status = FAILED;
		Receipt receipt = null;
		if(item == null)
			status = INVALID_SKU;
		else if(item.getItemType() == Item.ItemType.ENTITLED && held.stream().anyMatch(r -> r.getSku().equals(sku)))
			status = ALREADY_ENTITLED;
		else if(paid && userId != null) {
			receipt = new Receipt(sku, item.getItemType(), UUID.randomUUID().toString());
			held.add(receipt);
			status = SUCCESSFUL;
		}
		PurchaseResponse response = new PurchaseResponse(requestId, status, receipt);
		answer(() -> observer.onPurchaseResponse(response));
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		List<Receipt> held = held();
		int end = Math.min(held.size(), offset.index + pageSize);
		PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(userId, new ArrayList<Receipt>(held.subList(offset.index, end)), new Offset(end), end < held.size());
		return answer(() -> observer.onPurchaseUpdatesResponse(response));
	}

	private static List<Receipt> held() {
		return receipts.computeIfAbsent(userId, user -> new ArrayList<Receipt>());
	}

	private static String answer(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
		return UUID.randomUUID().toString();
	}
}
