/*
 * Fetches or clears a purchase nonce as a Runnable whose action is chosen at construction. For
 * GET_NONCE with ChefVerificationManager.serverVerify on, it posts a form request to a fixed
 * server and stores the returned number in the shared static sNonce. It then posts the success
 * callback through the view, while any server error or exception posts the error callback instead.
 * With verification off it reports success without touching sNonce, and REMOVE_NONCE resets sNonce
 * to 0.
 */
package com.velteno.fastfood;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class ChefNonceManager implements Runnable {
	public enum Action { GET_NONCE, REMOVE_NONCE, };
 	/**
 	 * Shared by every instance. It starts at 0, which removeNonce also restores.
 	 */
 	public static Long sNonce = 0L;
 	
 	private final static String iabServer_velteno = "http://iab-nonce.example:8080/svs/servlets/servlet/IAB_svs";
 	private final static String iabServer = iabServer_velteno;
 	
	private Runnable mSuccessRunnable = null;
	private Runnable mErrorRunnable = null;
	private BlitzView mView = null;
	private Action mAction;
 	
	/**
	 * Either callback may be null, and that outcome is then silent. The view must be non-null
	 * whenever a non-null callback will be posted.
	 */
	ChefNonceManager(Action action, BlitzView view, Runnable successRunnable, Runnable errorRunnable) {
    	mView = view;
    	mSuccessRunnable = successRunnable;
    	mErrorRunnable = errorRunnable;
    	mAction = action;
    }
 	
 	private String getIABServer() {
    	if (BlitzActivity.sActivity.isJoymoaBuild()) {
    	}
      	return iabServer;
    }   
	
    private void getNonce() {
		try {
	    	System.out.println("getNonce request started");

	    	HttpParams httpParameters = new BasicHttpParams();
	    	// Connect and read waits are both capped at 15 seconds, so a stalled server ends in
	    	// the exception path and the error callback.
	    	HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
	    	HttpConnectionParams.setSoTimeout(httpParameters, 15000);

	        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	    	HttpPost httpPost = new HttpPost(getIABServer());

	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	        nameValuePairs.add(new BasicNameValuePair("getnonce", "1"));
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse getResponse = httpClient.execute(httpPost);

			HttpEntity responseEntity = getResponse.getEntity();
			Reader reader = new InputStreamReader(responseEntity.getContent());
			 
	        JsonParser parser = new JsonParser();
	        JsonObject jsonResponse = parser.parse(reader).getAsJsonObject();
	        // A response with an error key is a failure. Without one, a missing nonce field makes
	        // get return null and getAsLong throw, and a non-numeric nonce fails the conversion.
	        // Both cases are caught and routed to the error callback.
	        if (jsonResponse.get("error") == null) {
	        	sNonce = jsonResponse.get("nonce").getAsLong();
	    		System.out.println("Received nonce: " + sNonce.toString());

	    		if (mSuccessRunnable != null) {
	    			mView.post(mSuccessRunnable);
	    		}

	    		// Returning here skips the shared error post below, which every other path in this
	    		// method reaches.
	    		return;
	        }
	        else {
	        	System.out.println("Nonce error from server");
	        }
		} catch (Exception e) {
			// In case of any Exception -> send error, because we do not want to allow purchases by default
			System.out.println("ChefNonceManager exception " + e);
			e.printStackTrace();
		}

		if (mErrorRunnable != null) {
			mView.post(mErrorRunnable);
		}
 	}
    
    public static void removeNonce() {
   		sNonce = 0L;
    }
    
    public void run() {
    	if (mAction == Action.GET_NONCE) {
        	// With server verification disabled, no request is made and the success callback runs
        	// at once, leaving sNonce as it was.
        	if (ChefVerificationManager.serverVerify) {
    	    	getNonce();
        	}
        	else {
        		if (mSuccessRunnable != null) {
        			mView.post(mSuccessRunnable);
        		}
        	}
    	}
    	else if (mAction == Action.REMOVE_NONCE) {
        	removeNonce();
    	}
    }
}
