/*
 * Started service that asks the store API for official apps, then either reports one app's
 * versions by broadcast or posts an update notification. With a packageName extra, the reply is
 * searched for that package and a VERSION_CALLBACK broadcast carries status 200 and its version
 * codes, or 404 if the package is absent. Without one, every listed app is compared with the
 * installed version, and newer ones go into a single notification. Request errors and bodies that
 * are not an app list broadcast 400, and each reply ends with stopSelf.
 */
package us.fc2.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import us.fc2.app.AppStore;
import us.fc2.app.MainActivity;
import us.fc2.app.R;
import us.fc2.app.model.AppsRequest;
import us.fc2.app.model.OfficialApp;
import us.fc2.app.model.OfficialAppList;

public class VersionCheckService extends Service implements Response.ErrorListener, Response.Listener<String> {
	
	/**
	 * Set on each start and read when the reply arrives; a start without the extra sets it to
	 * null, which selects the notification mode.
	 */
	private String packageName;

    @Override
    public void onResponse(String response) {
    	handleResponse(response);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("VersionCheckService", "+ onStartCommand(Intent, int, int)");
        
        // A null intent carries no package name, and no request is sent.
        if (intent != null) {
	        this.packageName = intent.getStringExtra("packageName");
	        requestOfficialApps();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void requestOfficialApps() {
    	Log.d("VersionCheckService", "# requestAppFeeds()");
    	
    	Uri.Builder builder = AppStore.getApiUri().buildUpon();
    	builder.appendQueryParameter("m", "official_apps");
    	builder.appendQueryParameter("lang", AppStore.getLanguage());
    	// An empty or null name leaves out the package_name filter.
    	if (!TextUtils.isEmpty(packageName)) {
    		builder.appendQueryParameter("package_name", packageName);
    	}
		
		AppsRequest request = new AppsRequest(Request.Method.POST, builder.build().toString(), this, this, this);
		AppStore.requestQueue.add(request);
    }
    
	@Override
	public void onErrorResponse(VolleyError error) {
		
    	error.printStackTrace();
    	Log.d("VersionCheckService", "  request error");
    	
    	broadcastStatus(400, null);
	}
	
	public void handleResponse(String ret) {
		
		Log.d("VersionCheckService", "+ onResponse(String)");
		Log.d("VersionCheckService", ret);

		Gson gson = new Gson();
		OfficialAppList list;
		try {
			list = gson.fromJson(ret, OfficialAppList.class);
		} catch (JsonSyntaxException e) {
			list = null;
		}
		// A body that is not an app list fails like a request error.
		if (list == null) {
			broadcastStatus(400, null);
			return;
		}
		List<OfficialApp> officialApps = list.getAppList();
		
		if (officialApps != null && !officialApps.isEmpty()) {
			// No package name means an update scan; stopSelf is called here because this path does
			// not go through broadcastStatus.
			if (TextUtils.isEmpty(packageName)) {
				
				findUpdates(officialApps);
				stopSelf();
				
			} else {
				
				// Stops at the first matching package; packageName "a.b" with apps x.y and a.b
				// broadcasts a.b's versions with status 200.
				for (OfficialApp officialApp : officialApps) {
					if (packageName.equals(officialApp.getPackageName())) {
						broadcastStatus(200, officialApp);
						return;
					}	
				}
				
				broadcastStatus(404, null);
				
			}
		} else {
			// An empty or missing list is reported as 404 in both modes.
			broadcastStatus(404, null);
		}
	}
	
	private void findUpdates(List<OfficialApp> officialApps) {
		// Installed packages are matched by name, and an app counts as updated only when its
		// offered versionCode is higher: installed 3 and offered 5 adds it, while installed 5 and
		// offered 5 does not.
		List<PackageInfo> packageList = getPackageManager().getInstalledPackages(0);
		
		List<OfficialApp> updatedAppList = new ArrayList<OfficialApp>();
		for (OfficialApp officialApp : officialApps) {
			for (PackageInfo packageInfo : packageList) {
				if (packageInfo.packageName.equals(officialApp.getPackageName())
						&& packageInfo.versionCode < officialApp.getVersionCode()) {
					Log.v("VersionCheckService", "  find update. : " + officialApp.getPackageName());
					updatedAppList.add(officialApp);
				}
			}
		}
		
		if (!updatedAppList.isEmpty()) {
			showUpdateNotification(updatedAppList);
		}
	}
    
    /**
     * Without an app, each version extra is set to -1; stopSelf at the end stops the service after
     * every broadcast, whatever the status.
     */
    private void broadcastStatus(int statusCode, OfficialApp officialApp) {
    	Log.d("VersionCheckService", "- sendBroadcast(int, int)");
    	
    	Intent localIntent = new Intent("us.fc2.app.action.VERSION_CALLBACK");
    	if (officialApp != null) {
	    	localIntent.putExtra("versionCode", officialApp.getVersionCode());
	    	localIntent.putExtra("versionName", officialApp.getVersionName());
	    	localIntent.putExtra("requiredVersionCode", officialApp.getRequiredVersionCode());
	    	Log.d("VersionCheckService", "  Broadcast Version : " + officialApp.getVersionName() + "(" + officialApp.getVersionCode() + ")");
    	} else {
    		localIntent.putExtra("versionCode", -1);
	    	localIntent.putExtra("versionName", -1);
	    	localIntent.putExtra("requiredVersionCode", -1);
    	}
    	
        localIntent.putExtra("status", statusCode);
        
        sendBroadcast(localIntent);
        
        stopSelf();
    }

    
	private void showUpdateNotification(List<OfficialApp> updatedAppList) {
		
		if (updatedAppList != null && !updatedAppList.isEmpty()) {
			
			String title = getString(R.string.info_update_available);
			StringBuilder builder = new StringBuilder();
			for (OfficialApp app : updatedAppList) {
				builder.append(app.getName()).append("\n");
			}
			
			int length = updatedAppList.size();
			String message = builder.toString();
			
			Intent notifyIntent = new Intent(getApplicationContext(), MainActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with no flags reuses any matching PendingIntent, and tapping it
			// brings MainActivity to the top of its task.
			PendingIntent pi = PendingIntent.getActivity(this, 0, notifyIntent, 0);
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
			
			notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
			notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			notificationBuilder.setContentTitle(title);
			notificationBuilder.setContentText(message);
			notificationBuilder.setAutoCancel(true);
			// The badge number counts apps with updates: two apps give 2 and a two-line message.
			notificationBuilder.setNumber(length);
			notificationBuilder.setContentIntent(pi);
			// Fixed id 0 makes a new update notification replace the earlier one instead of
			// stacking.
			notificationManager.notify(0, notificationBuilder.build());
		}
	}
}
