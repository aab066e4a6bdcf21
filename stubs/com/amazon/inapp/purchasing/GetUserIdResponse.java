package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's In-App Purchasing SDK: the answer to a user ID request.
 */
public class GetUserIdResponse {
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }
	private final String userId;

	GetUserIdResponse(String userId) { this.userId = userId; }
	public GetUserIdRequestStatus getUserIdRequestStatus() { return userId == null ? GetUserIdRequestStatus.FAILED : GetUserIdRequestStatus.SUCCESSFUL; }
	public String getUserId() { return userId; }
}
