/*
 * Loads a page of news items from the store API, ten per page in the current language, and stores
 * them in the information table. The page comes from the intent's p extra and defaults to 1, and
 * requesting page 1 empties the table first, so later pages add to a fresh list. handleResponse
 * tags each item with the current language and bulk-inserts it. The receiver then gets 1 with max
 * and p from the pagination, or 2 on an empty body, bad JSON, a request error or a page with no
 * items.
 */
package us.fc2.app.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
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
import us.fc2.app.model.AppsRequest;
import us.fc2.app.model.Information;
import us.fc2.app.model.InformationList;
import us.fc2.app.provider.AppProvider;

public class InformationRequestService extends IntentService implements Response.ErrorListener, Response.Listener<String> {

	// result codes: 1 = success, 2 = failure
	private ResultReceiver receiver;

    @Override
    public void onResponse(String response) {
    	handleResponse(response);
    }

    public InformationRequestService() {
        super("InformationRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Log.d("InformationRequestService", "# onHandleIntent(Intent)");
    	
    	receiver = intent.getParcelableExtra("receiver");
    	
    	Bundle bundle = intent.getExtras();
        requestInformation(bundle);
    }

    private void requestInformation(Bundle bundle) {
    	
    	int page = 1;
    	if (bundle != null && bundle.containsKey("p")) {
    		// getInt falls back to 1 when p holds a value that is not an int.
    		page = bundle.getInt("p", 1);
    	}
    	
    	Uri.Builder builder = AppStore.getApiUri().buildUpon();
    	builder.appendQueryParameter("m", "info");
    	builder.appendQueryParameter("p", String.valueOf(page));
    	builder.appendQueryParameter("count", String.valueOf(10));
    	builder.appendQueryParameter("lang", AppStore.getLanguage());
		
    	String url = builder.build().toString();
    	
    	Log.d("InformationRequestService", "  request : " + url);
    	
		// The first page clears the table before its request, so its rows can't be wiped.
		if (page == 1) {
			// it is a 1st page
			ContentResolver contentResolver = getContentResolver();
			// The table is cleared when the request is queued, ahead of any reply.
			contentResolver.delete(AppProvider.informationsUri, null, null);
		}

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
		
		Log.d("InformationRequestService", ret);

		Gson gson = new Gson();
		InformationList list = null;

		try {
			list = gson.fromJson(ret, InformationList.class);
		} catch (JsonSyntaxException e) {
			if (receiver != null) {
	    		receiver.send(2, null);
	    	}
			return;
		}

		if (list == null) {
			if (receiver != null) {
	    		receiver.send(2, null);
	    	}
		} else {
	
			List<Information> informationList = list.getInformations();
			if (informationList != null && !informationList.isEmpty()) {
				
				ContentResolver contentResolver = getContentResolver();
				// Read once per reply and stamped on every row it writes.
				String language = AppStore.getLanguage();
				
				int length = informationList.size();
				ContentValues[] values = new ContentValues[length];
				for (int i = 0; i < length; i++) {
					Information info = informationList.get(i);
					info.setLanguage(language);
					Log.d("InformationRequestService", info.toString());
					values[i] = info.toContentValues();
				}
				
				contentResolver.bulkInsert(AppProvider.informationsUri, values);
			} else {
				// A parsed list with no items counts as failure here and sends no pagination.
				if (receiver != null) {
		    		receiver.send(2, null);
		    	}
				return;
			}
			
			// A reply with totalPage 4 and currentPage 2 reaches the receiver as max=4 and p=2.
			if (receiver != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("max", list.getPagination().getTotalPage());
				bundle.putInt("p", list.getPagination().getCurrentPage());
				
	    		receiver.send(1, bundle);
	    	}
		}
	}
}
