/*
 * Receives Amazon in-app purchasing callbacks and passes each result on through
 * AmazonIapController.sendMessage as named fields. Each response callback starts its own
 * AsyncTask, so handling runs off the calling thread, including the optional HTTP POST that
 * verifies a receipt. When the SDK reports it is available, the user id is requested. A successful
 * user id starts a purchase-updates request from that user's stored offset. Each successful page
 * of updates stores its new offset and asks for the next page while more remain, and receipts from
 * purchases and from updates both pass through onReceiptReceived.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.evvivan.u3d.plugins.smartiap.SmartIapManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

class AmazonPurchaseObserver extends BasePurchasingObserver {
	/**
	 * Preference key for the last purchase-updates offset, kept in a preferences file named after
	 * the user id.
	 */
	private static final String offsetKey = "offset";
	/**
	 * Connect and read timeouts for verification posts, in milliseconds, so 30000 means 30 seconds
	 * each.
	 */
	private static int connectionTimeout = 30000;
	private static int socketTimeout = 30000;
	
	/**
	 * Request id of a purchase still waiting for its response; PurchaseTask resets it to empty
	 * when the matching response arrives.
	 */
	String pendingRequestId = "";
	String publicKey = null;
	final Activity activity;
	/**
	 * The key is stored with surrounding whitespace trimmed, and a null key stays null.
	 */
	public AmazonPurchaseObserver(Activity activity, String publicKey) {
		super(activity);
		this.activity = activity;
		this.publicKey = publicKey;
		if(publicKey!=null)
			this.publicKey = publicKey.trim();
	}
   
	/**
	 * Posts the purchase token and user id, with fixed store and platform fields, to the given URL
	 * and returns the response body, or null when the post fails.
	 */
	final String verifyReceipt(String verifyURL, String purchaseToken, String user) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("store", "amazon"));	
		nameValuePairs.add(new BasicNameValuePair("platform", "android"));
		nameValuePairs.add(new BasicNameValuePair("purchaseToken", purchaseToken));
		nameValuePairs.add(new BasicNameValuePair("userId", user));
		
		return postForm(verifyURL, nameValuePairs);

	}
	   
	/**
	 * Blocks for the whole network round trip, so it must not run on the UI thread; here it is
	 * reached from the tasks' background work.
	 */
	private String postForm (String url, List<NameValuePair> nameValuePairs) {
		HttpPost httppost = new HttpPost(url);
		HttpClient httpclient=null;
		String str = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout); 
			// The form fields are URL-encoded as UTF-8 into the request body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httppost);
			str = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A new client is built for every call, so its connection manager is shut down after
			// each post.
			if(httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		return str;

	}
	   
	/**
	 * Verification runs only when the controller has a verify URL; otherwise, or when the post
	 * fails, verifyResponse is sent as null next to the receipt fields.
	 */
	final void onReceiptReceived(Receipt receipt) {
		AmazonIapController controller = AmazonIapController.getInstance();
		String verifyResponse = null;
		if(controller.getVerifyURL() != null)
			verifyResponse = verifyReceipt(controller.getVerifyURL(), receipt.getPurchaseToken(), controller.getUserId());
		controller.sendMessage("OnReceiptReceived", "sku", receipt.getSku(), "itemType", receipt.getItemType(), "purchaseToken", receipt.getPurchaseToken(), "verifyResponse", verifyResponse);
	}  
	   
	@Override  
	public void onGetUserIdResponse(GetUserIdResponse response) {
		// Each callback hands its response to a new task, because an AsyncTask instance can
		// execute only once.
		new UserIdResponseTask(this).execute(response);  
	}

	@Override  
	public void onItemDataResponse(ItemDataResponse response) {
		new ItemDataTask(this).execute(response);  
	}

	@Override  
	public void onPurchaseResponse(PurchaseResponse response) {
		new PurchaseTask(this).execute(response);  
	}

	@Override  
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		new PurchaseUpdatesTask(this).execute(response);  
	}

	@Override  
	public void onSdkAvailable(boolean isSandboxMode) {
		// Sandbox mode is set on both managers before the controller learns the SDK is available,
		// and the user id request that follows starts the restore chain handled by
		// UserIdResponseTask.
		SmartIapManager.getInstance().setSandboxMode(isSandboxMode);
		AmazonIapController.getInstance().setSandboxMode(isSandboxMode);
		AmazonIapController.getInstance().onSdkAvailable();

		PurchasingManager.initiateGetUserIdRequest();
	}  

	/**
	 * One private preferences file per user id lets each user resume purchase updates from their
	 * own offset.
	 */
	private SharedPreferences preferences(String userId) {
		return activity.getSharedPreferences(userId, Context.MODE_PRIVATE);
	}

	/**
	 * Handles one response off the UI thread, so that receipts can be verified over the network.
	 */
	private static abstract class ResponseTask<T> extends AsyncTask<T, Void, Void> {
		final AmazonPurchaseObserver observer;

		ResponseTask(AmazonPurchaseObserver observer) {
			this.observer = observer;
		}

		@Override
		protected Void doInBackground(T... responses) {
			handle(responses[0]);
			return null;
		}

		abstract void handle(T response);
	}

	static class UserIdResponseTask extends ResponseTask<GetUserIdResponse> {
		UserIdResponseTask(AmazonPurchaseObserver observer) {
			super(observer);
		}

		@Override
		void handle(GetUserIdResponse response) {
			AmazonIapController controller = AmazonIapController.getInstance();
			// Only a successful lookup records the user and starts purchase updates, beginning at
			// Offset.BEGINNING when no offset was stored; the status message is sent in every
			// case.
			if(response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				controller.setUserId(response.getUserId());
				String offset = observer.preferences(response.getUserId()).getString(offsetKey, Offset.BEGINNING.toString());
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offset));
			}
			controller.sendMessage("OnGetUserIdResponse", "status", response.getUserIdRequestStatus(), "userId", response.getUserId());
		}
	}

	static class ItemDataTask extends ResponseTask<ItemDataResponse> {
		ItemDataTask(AmazonPurchaseObserver observer) {
			super(observer);
		}

		@Override
		void handle(ItemDataResponse response) {
			JSONArray items = new JSONArray();
			// Each available item becomes a JSON object of sku, title, description and price, and
			// SKUs that could not be returned are listed separately.
			for(Item item : response.getItemData().values())
				items.put(AmazonIapController.json("sku", item.getSku(), "title", item.getTitle(), "description", item.getDescription(), "price", item.getPrice()));
			AmazonIapController.getInstance().sendMessage("OnItemDataResponse", "status", response.getItemDataRequestStatus(), "items", items, "unavailableSkus", new JSONArray(response.getUnavailableSkus()));
		}
	}

	static class PurchaseTask extends ResponseTask<PurchaseResponse> {
		PurchaseTask(AmazonPurchaseObserver observer) {
			super(observer);
		}

		@Override
		void handle(PurchaseResponse response) {
			// The pending id is cleared only when this response answers that request; responses to
			// other requests leave it as it is.
			if(response.getRequestId().equals(observer.pendingRequestId))
				observer.pendingRequestId = "";
			AmazonIapController.getInstance().sendMessage("OnPurchaseResponse", "status", response.getPurchaseRequestStatus());
			// The status is reported first, and only a successful purchase goes on to receipt
			// delivery and optional verification.
			if(response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
				observer.onReceiptReceived(response.getReceipt());
		}
	}

	static class PurchaseUpdatesTask extends ResponseTask<PurchaseUpdatesResponse> {
		PurchaseUpdatesTask(AmazonPurchaseObserver observer) {
			super(observer);
		}

		@Override
		void handle(PurchaseUpdatesResponse response) {
			if(response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
				// Receipts are delivered before the offset is saved, so the next start resumes
				// after this page; when isMore is true the next page is requested from the same
				// offset.
				for(Receipt receipt : response.getReceipts())
					observer.onReceiptReceived(receipt);
				observer.preferences(response.getUserId()).edit().putString(offsetKey, response.getOffset().toString()).commit();
				if(response.isMore())
					PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
			}
			// The status and the revoked SKUs are reported even when the request failed.
			AmazonIapController.getInstance().sendMessage("OnPurchaseUpdatesResponse", "status", response.getPurchaseUpdatesRequestStatus(), "revokedSkus", new JSONArray(response.getRevokedSkus()));
		}
	}
}
