/*
 * Checks one purchase with a remote server and reports the outcome by posting either a success or
 * an error callback through the view. run skips the network and reports success when the static
 * serverVerify flag is off or the product id contains the test purchase id. Otherwise it posts the
 * signature and signed data as a form and expects a JSON response field equal to the lowercase hex
 * MD5 of the product id. Anything else, including any exception, counts as failure, and
 * getIABServer picks the endpoint from the build type.
 */
package com.velteno.fastfood;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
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

public class ChefVerificationManager implements Runnable { 
	/**
	 * Off by default, so run reports success for every purchase until some code sets it to true.
	 * ChefNonceManager reads the same flag to decide whether to fetch a nonce.
	 */
	public static boolean serverVerify = false;
	
	private final static String iabServer_selvas = "http://203.0.113.10:8080/svs/IABv3_SushiPop";
 	private final static String iabServer_velteno = "http://iab-verify.example:8080/svs/servlets/servlet/IAB_svs";
 	private final static String iabServer = iabServer_velteno;
 	
	private Runnable mSuccessRunnable = null;
	private Runnable mErrorRunnable = null;
	private BlitzView mView = null;
	
	private String mSignedData, mSignature, mProductId;
	
	public ChefVerificationManager(String signedData, String signature, String productId, BlitzView view, Runnable successRunnable, Runnable errorRunnable) {
    	mView = view;
    	mSuccessRunnable = successRunnable;
    	mErrorRunnable = errorRunnable;
    	mSignedData = signedData;
    	mSignature = signature;
    	mProductId = productId;
	}
 	
	/**
	 * Builds where isJoymoaBuild returns true use the second endpoint, and all others use the
	 * default one.
	 */
	private String getIABServer() {
    	if (BlitzActivity.sActivity.isJoymoaBuild()) {
    		return iabServer_selvas;
    	}
      	return iabServer;
    }   
	
	/**
	 * Hashes the UTF-8 bytes of sig and writes each digest byte as two hex digits. For example,
	 * byte 0x0A gives toHexString "a", which %2s pads to " a" and the replace turns into "0a". The
	 * 16 digest bytes therefore always yield 32 lowercase characters.
	 */
	private String calculateSignature(String sig) throws Exception {
		byte[] bytesOfMessage = sig.getBytes("UTF-8");
		
		MessageDigest md = MessageDigest.getInstance("MD5");
    	byte[] messageMD5bytes = md.digest(bytesOfMessage);
    	StringBuffer hexString = new StringBuffer();
    	for (int i=0;i<messageMD5bytes.length;i++) {
    	    hexString.append(String.format("%2s",Integer.toHexString(0xFF & messageMD5bytes[i])).replace(' ', '0'));
    	}
    	
    	return hexString.toString();
	}
	
	
    public void run() {
    	try {
	    	// A null mProductId throws here, and the catch below turns that into the error
	    	// callback.
	    	if (!serverVerify || mProductId.contains("android.test.purchased")) {
	    		if (mSuccessRunnable != null) {
	    			mView.post(mSuccessRunnable);
	    		}
	    		return;
	    	}

	    	System.out.println("IAB verification started (productId: " + mProductId + ")");

	    	HttpParams httpParameters = new BasicHttpParams();
	    	HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
	    	HttpConnectionParams.setSoTimeout(httpParameters, 15000);

	        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	    	HttpPost httpPost = new HttpPost(getIABServer());

	        // The product id itself is not sent. It enters the check only through the expected
	        // hash compared below.
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	        nameValuePairs.add(new BasicNameValuePair("signature", mSignature));
	        nameValuePairs.add(new BasicNameValuePair("signedData", mSignedData));
	        
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse getResponse = httpClient.execute(httpPost);

			HttpEntity responseEntity = getResponse.getEntity();
			Reader reader = new InputStreamReader(responseEntity.getContent());
			 
	        JsonParser parser = new JsonParser();
	        JsonObject jsonResponse = parser.parse(reader).getAsJsonObject();
	        if (jsonResponse.get("error") == null) {
	        	String response = jsonResponse.get("response").getAsString();
	        	
	        	// equals is case sensitive, so the server must return the hash in lowercase to
	        	// match.
	        	if (response.equals(calculateSignature(mProductId))) {
	        		if (mSuccessRunnable != null) {
	        			mView.post(mSuccessRunnable);
	        		}

	        		return;
	        	}

	        	// A mismatch falls through to the error post at the end, as does the server error
	        	// branch below.
	        	System.out.println("IAB verification failed from server: " + response + ", expected: " + calculateSignature(mProductId));
	        }
	        else {
	        	System.out.println("IAB verification error from server");
	        }
		} catch (Exception e) {
			// In case of any Exception -> send error, because we do not want to allow purchases by default
			System.out.println("ChefVerificationManager exception " + e);
			e.printStackTrace();
		}

		if (mErrorRunnable != null) {
			mView.post(mErrorRunnable);
		}
    }
}
