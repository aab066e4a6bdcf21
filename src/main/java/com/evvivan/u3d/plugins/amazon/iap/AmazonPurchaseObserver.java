package com.evvivan.u3d.plugins.amazon.iap;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.evvivan.u3d.plugins.smartiap.SmartIapManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

class AmazonPurchaseObserver extends BasePurchasingObserver {
	private static final String offsetKey = "offset";
	private static int connectionTimeout = 30000;
	private static int socketTimeout = 30000;
	
	/**
	 * Starts empty rather than null.
	 */
	String pendingRequestId = "";
	String requestToken = null;
	final Activity activity;
	public AmazonPurchaseObserver(Activity activity, String publicKey) {
		super(activity);
		this.activity = activity;
		this.requestToken = publicKey;
		// The key is trimmed so surrounding whitespace does not reach later use.
		if(requestToken!=null)
			this.requestToken = requestToken.trim();
	}
   
	/**
	 * Sends the token and user as a UTF-8 form post and returns the response body, or null on
	 * failure.
	 */
	final String verifyReceipt(String verifyURL, String purchaseToken, String user) {
		// Pairs are sent in this order: store, platform, purchaseToken, userId.
		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("store", "amazon"));	
		nameValuePairs.add(new BasicNameValuePair("platform", "android"));
		nameValuePairs.add(new BasicNameValuePair("purchaseToken", purchaseToken));
		nameValuePairs.add(new BasicNameValuePair("userId", user));
		
		return postForm(verifyURL, nameValuePairs);

	}
	   
	private String postForm (String uril, List<NameValuePair> nameValuePairs) {
		HttpPost httppost = new HttpPost(uril);
		HttpEntity entity=null;
		HttpClient httpclient=null;
		String str = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are 30000 ms, one for connecting and one between reads.
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout); 
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httppost);
			entity = response.getEntity();
			str = EntityUtils.toString(entity);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays null when any network or encoding error is caught, so callers must handle a null
		// result.
		return str;

	}
	   
	final void onReceiptReceived(Receipt receipt) {
		
	}  
	   
	@Override  
	public void onGetUserIdResponse(GetUserIdResponse response) {
		// Each callback hands its response to its own task object rather than handling it here.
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
		// Both managers learn the sandbox flag before the controller is told the SDK is ready.
		SmartIapManager.getInstance().setSandboxMode(isSandboxMode);
		AmazonIapController.getInstance().setSandboxMode(isSandboxMode);
		AmazonIapController.getInstance().onSdkAvailable();

		// The user ID is requested only after the SDK reports it is available; its reply arrives
		// in onGetUserIdResponse.
		PurchasingManager.initiateGetUserIdRequest();
	}  
   
}
