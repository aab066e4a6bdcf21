package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Amazon's In-App Purchasing SDK: a page of the user's receipts after an offset.
 */
public class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }
	private final String userId;
	private final List<Receipt> receipts;
	private final Offset offset;
	private final boolean more;

	PurchaseUpdatesResponse(String userId, List<Receipt> receipts, Offset offset, boolean more) { this.userId = userId; this.receipts = receipts; this.offset = offset; this.more = more; }
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return userId == null ? PurchaseUpdatesRequestStatus.FAILED : PurchaseUpdatesRequestStatus.SUCCESSFUL; }
	public String getUserId() { return userId; }
	public List<Receipt> getReceipts() { return receipts; }
	/**
	 * Always empty here, whereas the SDK lists SKUs whose entitlement was revoked.
	 */
	public Set<String> getRevokedSkus() { return Collections.emptySet(); }
	public Offset getOffset() { return offset; }
	public boolean isMore() { return more; }
}
