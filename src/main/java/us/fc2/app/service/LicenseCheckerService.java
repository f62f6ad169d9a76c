/*
 * Bound service that answers license checks by asking the store API and passing the result back
 * over a binder callback. A client binds and calls checkLicense on LicenseBinder, which stores its
 * LicenseResultListener here and calls checkLicense. That method posts the package name, nonce,
 * installed version code and user info with m=verification. handleResponse sends the listener a
 * status code with signedData and signature, and a request error reports 257 with no data.
 */
package us.fc2.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import us.fc2.licensing.LicenseResultListener;
import us.fc2.licensing.LicensingService;
import us.fc2.app.AppStore;
import us.fc2.app.model.AppsRequest;
import us.fc2.util.PackageUtils;

public class LicenseCheckerService extends Service implements Response.ErrorListener, Response.Listener<String> {
	
	private LicensingService.Stub binder = new LicenseBinder(this);
	
	/**
	 * Package-private so LicenseBinder can set it; while it is null, replies and errors are
	 * dropped.
	 */
	LicenseResultListener resultListener;

    @Override
    public void onResponse(String response) { handleResponse(response); };

    @Override
    public IBinder onBind(Intent intent) {
    	
    	Log.d("LicenseCheckerService", "+ onBind(Intent)");

    	Bundle data = intent.getExtras();
    	if (data != null) {
    		for (String key : intent.getExtras().keySet()) {
    			// getString yields null for extras that are not strings, so those are logged as
    			// null.
    			Log.d("LicenseCheckerService", "  " + key + " : " + intent.getExtras().getString(key));
    		}
    	}
    	
        return binder;
    }

    final void checkLicense(long nonce, String packageName) {

		Uri.Builder builder = AppStore.getApiUri().buildUpon();
		builder.appendQueryParameter("m", "verification");
		
		AppsRequest request = new AppsRequest(Request.Method.POST, builder.build().toString(), this, this, this);
		
		request.putParam("package_name", packageName);
		request.putParam("nonce", String.valueOf(nonce));
		request.putParam("version_code", String.valueOf(PackageUtils.getVersionCode(this, packageName)));
		
		request.addUserInfo();
		
		AppStore.requestQueue.add(request);
    }

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("LicenseCheckerService", "+ onErrorResponse(VolleyError)");

    	error.printStackTrace();
    	
    	if (error.networkResponse != null) {
    		Log.e("LicenseCheckerService", error.networkResponse.toString());
    	}
    	
    	if (resultListener != null) {
    		try {
				resultListener.onResult(257, null, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
	}
	
	public void handleResponse(String response) {
		
		Log.d("LicenseCheckerService", "+ onResponse(String)");
		Log.d("LicenseCheckerService", "  response string : " + response);

		if (resultListener != null) {
			
			// 257 stays the code when the body is not JSON or lacks signedData, the same value a
			// request error sends.
			int statusCode = 257;
			String signedData = null;
			String signature = null;
			
			try {
				statusCode = parseResponseCode(response);
				
				JSONObject jsonObject = new JSONObject(response);
				// If parseResponseCode succeeded, signedData exists here; signature is optional
				// and stays null when missing.
				signedData = jsonObject.getString("signedData"); 
				if (jsonObject.has("signature")) {
					signature = jsonObject.getString("signature");
				}
			} catch (JSONException e) {
				// ignore error
			}
			
			try {
				resultListener.onResult(statusCode, signedData, signature);
			} catch (RemoteException e) {
				// ignore error
			}
		}
	}
	
	/**
	 * Takes the part of signedData before its first ':', then the part before the first '|', as
	 * the integer status. For example, "1|42|pkg:extra" becomes "1|42|pkg", then "1", giving 1. An
	 * empty response returns 257 without parsing.
	 */
	public static int parseResponseCode(String response) throws JSONException {
		int result = 257;
		
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonObject = new JSONObject(response);
			String signedData = jsonObject.getString("signedData");
			
			int index = signedData.indexOf(':');
			if (index != -1) {
				signedData = signedData.substring(0, index);
			}
			
			// TextUtils.split takes a regex, in which a bare | means alternation, so it is quoted
			// to split on the literal bar.
			String[] split = TextUtils.split(signedData, Pattern.quote("|"));
			String resultStr = split[0];
			result = Integer.parseInt(resultStr);
		}
		
		return result;
	}
}
