/*
 * Downloads the store's list of official apps for the current language, optionally narrowed to one
 * package, and rewrites the app table's rows from it. The GET request also passes this app's own
 * package as ref. handleResponse marks each listed app with the version code installed on the
 * device and moves advertising apps' ids up by 10000. It then deletes rows with _id of 10000 or
 * more and bulk-inserts the converted apps. The receiver gets 2 for an empty body, bad JSON or a
 * request error, and RESULT_SUCCESS otherwise.
 */
package us.fc2.app.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import java.util.List;

import us.fc2.app.AppStore;
import us.fc2.app.model.AppConverter;
import us.fc2.app.model.AppsRequest;
import us.fc2.app.model.OfficialApp;
import us.fc2.app.model.OfficialAppList;
import us.fc2.app.provider.AppProvider;

public class OfficialAppRequestService extends IntentService implements Response.ErrorListener, Response.Listener<String> {
	
	// result codes: 1 = success, 2 = failure
	public static final int RESULT_SUCCESS = 1;
	/** Sent by no path here: an unchanged list also comes as RESULT_SUCCESS. */
	public static final int RESULT_NO_UPDATE = 0;
	/**
	 * Replaced by each intent; callbacks report to whichever receiver was set last.
	 */
	private ResultReceiver receiver;

    @Override
    public void onResponse(String response) {
    	handleResponse(response);
    }

    public OfficialAppRequestService() {
        super("AppRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Log.d("AppRequestService", "# onHandleIntent(Intent)");
    	
    	receiver = intent.getParcelableExtra("receiver");
    	
    	Bundle bundle = intent.getExtras();
        requestApps(bundle);
    }

    private void requestApps(Bundle bundle) {
    	Uri.Builder builder = AppStore.getApiUri().buildUpon();
    	builder.appendQueryParameter("m", "official_apps");
    	builder.appendQueryParameter("lang", AppStore.getLanguage());
    	
    	if (bundle != null) {
	    	if (bundle.containsKey("package_name")) {
    			builder.appendQueryParameter("package_name", bundle.getString("package_name"));
	    	}
    	}
    	builder.appendQueryParameter("ref", getPackageName());
    	
    	String url = builder.build().toString();
    	
    	Log.d("AppRequestService", "  request : " + url);
		
		AppsRequest request = new AppsRequest(Request.Method.GET, url, this, this, this);
		AppStore.requestQueue.add(request);
    }
    
	@Override
	public void onErrorResponse(VolleyError error) {
    	error.printStackTrace();
    	
    	if (receiver != null) {
    		receiver.send(2, null);
    	}
	}
	
	public void handleResponse(String ret) {
		if (TextUtils.isEmpty(ret)) {
			if (receiver != null) {
				receiver.send(2, null);
			}
			return;
		}
		
		Log.d("AppRequestService", ret);

		Gson gson = new Gson();
		OfficialAppList list = null;
		try {
			list = gson.fromJson(ret, OfficialAppList.class);
		} catch (JsonSyntaxException e) {
			if (receiver != null) {
	    		receiver.send(2, null);
	    	}
			return;
		}

		// check local version
		List<OfficialApp> appList = list.getAppList();
		List<PackageInfo> packageList = getPackageManager().getInstalledPackages(0);
		for (OfficialApp app : appList) {
			if (!TextUtils.isEmpty(app.getPackageName())) {
				for (PackageInfo packageInfo : packageList) {
					// The first installed package with the same name sets the local version; apps
					// that are not installed are left unchanged.
					if (packageInfo.packageName.equals(app.getPackageName())) {
						app.setLocalVersionCode(packageInfo.versionCode);
						Log.d("AppRequestService", "  local version : " + app.getLocalVersionCode());
						break;
					}
				}
				
				// Only apps with a package name get the offset, since this check sits inside that
				// branch; an advertising app with id 7 gets app id 10007.
				if (app.isAdvertisingApp()) {
					app.setAppId(app.getId() + 10000L);
				}
			}
		}
		
		// write changes.
		int length = appList.size();
		ContentValues[] values = new ContentValues[length];
		for (int i = 0; i < length; i++) {
			values[i] = AppConverter.convertToApp(appList.get(i)).toContentValues();
		}
		
		ContentResolver contentResolver = getContentResolver();
		// Deleting before inserting makes the new list replace the rows at _id 10000 and above,
		// and rows below that bound are kept.
		contentResolver.delete(AppProvider.appsUri, "_id >= 10000", null);
		contentResolver.bulkInsert(AppProvider.appsUri, values);
		
		if (receiver != null) {
			Bundle bundle = new Bundle();
			// The bundle is empty: no pagination is reported for this list.
			receiver.send(RESULT_SUCCESS, bundle);
		}
	}
}
