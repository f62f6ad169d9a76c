/*
 * Fetches one app's details from the API, identified by app_id or else by package_name, and stores
 * them through AppProvider. If a row with the app's id already exists, only its purchase flag,
 * comment-written flag and download URL are updated; otherwise the whole app is inserted. The
 * receiver from the intent gets code 0 in every outcome, with no data.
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import us.fc2.app.AppStore;
import us.fc2.app.model.App;
import us.fc2.app.model.AppsRequest;
import us.fc2.app.provider.AppProvider;

public class AppRequestService extends IntentService
    implements Response.ErrorListener, Response.Listener<String> {

  private ResultReceiver receiver;

  public AppRequestService() {
    super("AppRequestService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.d("AppRequestService", "# onHandleIntent(Intent)");
    receiver = intent.getParcelableExtra("receiver");

    requestApp(intent.getExtras());
  }

  private void requestApp(Bundle params) {

    Uri.Builder builder = AppStore.getApiUri().buildUpon();
    builder.appendQueryParameter("m", "app");

    // app_id wins when both keys are present; with neither key the request carries only m=app.
    if (params != null) {
      if (params.containsKey("app_id")) {
        builder.appendQueryParameter("app_id", Long.toString(params.getLong("app_id")));
      } else if (params.containsKey("package_name")) {
        builder.appendQueryParameter("package_name", params.getString("package_name"));
      }
    }

    AppsRequest request = new AppsRequest(Request.Method.POST, builder.build().toString(), this, this,
        this);
    request.addUserInfo();

    AppStore.requestQueue.add(request);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    error.printStackTrace();

    Log.d("AppRequestService", "  request error");
    if (receiver != null) {
      receiver.send(0, null);
    }
  }

  @Override
  public void onResponse(String json) {

    Log.d("AppRequestService", "+ onResponse(String)");
    Log.d("AppRequestService", json);

    App app;
    try {
      app = new Gson().fromJson(json, App.class);
    } catch (JsonSyntaxException e) {
      // A body that is not an app counts as not found.
      app = null;
    }

    // A body that parses but has no title, such as "{}", is treated as not found and nothing is
    // written.
    if (app != null && app.getTitle() != null) {
      ContentResolver resolver = getContentResolver();

      ContentValues values = new ContentValues();
      // Booleans are stored as integers 1 and 0.
      values.put("is_purchased", app.isPurchased() ? 1 : 0);
      values.put("is_comment_wrote", app.isCommentWrote() ? 1 : 0);
      values.put("download_url", app.getDownloadUrl());

      // The row URI …/apps/<id> makes the provider add "_id=<id>", so the update touches at most
      // that app's row.
      Uri uri = AppProvider.appsUri.buildUpon().appendPath(Long.toString(app.getId())).build();
      int count = resolver.update(uri, values, null, null);

      // A count of 0 means no row has that id, so the full app is inserted instead.
      if (count == 0) {
        resolver.insert(AppProvider.appsUri, app.toContentValues());
      }
    } else {
      Log.d("AppRequestService", "  data not found");
    }

    if (receiver != null) {
      receiver.send(0, null);
    }
  }
}
