/*
 * Fetches one page of an app's comments from the store API and stores them through the content
 * provider. onHandleIntent only builds and queues a POST request, so the reply arrives later
 * through onResponse or onErrorResponse. Parsed comments are bulk-inserted into the comments
 * table. The receiver gets 0 on a request error, 2 on a body that is not a comment list, and 1
 * otherwise.
 */
package us.fc2.app.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import java.util.List;

import us.fc2.app.AppStore;
import us.fc2.app.model.AppsRequest;
import us.fc2.app.model.Comment;
import us.fc2.app.model.CommentList;
import us.fc2.app.provider.AppProvider;

public class CommentRequestService extends IntentService implements Response.ErrorListener, Response.Listener<String> {

	// result codes: 0 = request error, 1 = success, 2 = invalid response
	private ResultReceiver receiver;

    @Override
    public void onResponse(String response) {
    	handleResponse(response);
    }

    public CommentRequestService() {
        super("CommentRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Log.d("CommentRequestService", "# onHandleIntent(Intent)");
    	
    	receiver = intent.getParcelableExtra("receiver");
    	
    	Bundle bundle = intent.getExtras();
        requestComments(bundle);
    }

    private void requestComments(Bundle bundle) {
    	Uri.Builder builder = AppStore.getApiUri().buildUpon();
    	builder.appendQueryParameter("m", "comments_pager");
		
    	if (bundle != null) {
    		// getLong returns 0 when app_id is absent, so such a bundle still sends app_id=0.
    		builder.appendQueryParameter("app_id", String.valueOf(bundle.getLong("app_id")));
    		if (bundle.containsKey("p")) {
    			// toString accepts p of any type: an Integer 3 and a String "3" both become p=3.
    			builder.appendQueryParameter("p", bundle.get("p").toString());	
    		}
    	}
		
		AppsRequest request = new AppsRequest(Request.Method.POST, builder.build().toString(), this, this, this);
		AppStore.requestQueue.add(request);
    }

	@Override
	public void onErrorResponse(VolleyError error) {
    	error.printStackTrace();
    	Log.d("CommentRequestService", "  request error");
    	
    	if (receiver != null) {
    		receiver.send(0, null);
    	}
	}
	
	public void handleResponse(String ret) {
		
		Log.d("CommentRequestService", "+ onResponse(String)");
		Log.d("CommentRequestService", ret);
		ContentResolver contentResolver = getContentResolver();
		
		Gson gson = new Gson();
		CommentList list = null;
		try {
			list = gson.fromJson(ret, CommentList.class);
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
	
			Bundle bundle = new Bundle();
			List<Comment> comments = list.getCommentList();
			// A missing or empty list inserts nothing and still reports 1, but with an empty
			// bundle; max and p are only put when rows were written.
			if (comments != null && !comments.isEmpty()) {
				int length = comments.size();
				ContentValues[] values = new ContentValues[length];
				for (int i = 0; i < length; i++) {
					values[i] = comments.get(i).toContentValues();
				}
				
				contentResolver.bulkInsert(AppProvider.commentsUri, values);
	
				bundle.putInt("max", list.getPagination().getTotalPage());
				bundle.putInt("p", list.getPagination().getCurrentPage());
			}
			
			if (receiver != null) {
	    		receiver.send(1, bundle);
	    	}
		}
	}
}
