package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's In-App Purchasing SDK: the answer to a purchase request.
 */
public class PurchaseResponse {
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }
	private final String requestId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) { this.requestId = requestId; this.status = status; this.receipt = receipt; }
	public String getRequestId() { return requestId; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return status; }
	public Receipt getReceipt() { return receipt; }
}
