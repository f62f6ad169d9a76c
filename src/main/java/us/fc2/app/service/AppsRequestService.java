/*
 * Loads one page of the app listing from the API, with optional search, category, page, publisher,
 * sort and ratings filters, and merges it into the apps table. When the page starts at 0, every
 * stored sort_index is first reset to 0. The page's apps are then numbered from start+1 upward,
 * matched against installed packages to record the local version code, and bulk-inserted with
 * replace semantics. The receiver gets STATUS_FINISHED with the total and current page numbers, or
 * code 2 for an error, an unusable body or an empty page.
 */
package us.fc2.app.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import us.fc2.app.AppStore;
import us.fc2.app.model.App;
import us.fc2.app.model.AppList;
import us.fc2.app.model.AppsRequest;
import us.fc2.app.provider.AppProvider;

public class AppsRequestService extends IntentService
    implements Response.ErrorListener, Response.Listener<String> {

  // result codes: 1 = a page was stored, 2 = empty page or failure
  public static final int STATUS_FINISHED = 1;

  /**
   * Set from each intent and read later by the Volley callbacks; null when no receiver was passed.
   */
  private ResultReceiver receiver;

  public AppsRequestService() {
    super("AppsRequestService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    receiver = intent.getParcelableExtra("receiver");

    requestApps(intent.getExtras());
  }

  private void requestApps(Bundle params) {

    Uri.Builder builder = AppStore.getApiUri().buildUpon();
    builder.appendQueryParameter("m", "apps");

    // Each filter is added only when its key is present, and the values are converted to strings.
    if (params != null) {

      if (params.containsKey("q")) {
        builder.appendQueryParameter("q", params.getString("q"));
      }

      if (params.containsKey("cat")) {
        builder.appendQueryParameter("cat", Long.toString(params.getLong("cat")));
      }

      if (params.containsKey("p")) {
        builder.appendQueryParameter("p", Integer.toString(params.getInt("p")));
      }

      if (params.containsKey("publisher")) {
        builder.appendQueryParameter("publisher", Long.toString(params.getLong("publisher")));
      }

      if (params.containsKey("sort")) {
        int sort = params.getInt("sort");

        // Any sort value other than 0 or 1 adds no sort parameter.
        if (sort == 0) {
          // new arrival
          builder.appendQueryParameter("sort", "newArrival");

        } else if (sort == 1) {
          // 인기
          builder.appendQueryParameter("sort", "mostDownload");
        }
      }

      if (params.containsKey("ratings")) {
        builder.appendQueryParameter("ratings", Integer.toString(params.getInt("ratings")));
      }
    }

    Log.d("AppsRequestService", "  request start : " + builder.build().toString());
    AppsRequest request =
        new AppsRequest(Request.Method.POST, builder.build().toString(), this, this, this);
    // A 10-second timeout with 0 retries means a single attempt; a timeout goes straight to
    // onErrorResponse and the receiver gets code 2.
    request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
    AppStore.requestQueue.add(request);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    error.printStackTrace();

    Log.d("AppsRequestService", "  request error");
    if (receiver != null) {
      receiver.send(2, null);
    }
  }

  @Override
  public void onResponse(String json) {

    ContentResolver resolver = getContentResolver();

    Gson gson = new Gson();
    AppList appList;
    try {
      appList = gson.fromJson(json, AppList.class);
    } catch (JsonSyntaxException e) {
      // Malformed JSON, a null list and a missing pagination object each return code 2 with no
      // bundle and store nothing.
      if (receiver != null) {
        receiver.send(2, null);
      }
      return;
    }

    if (appList == null) {
      if (receiver != null) {
        receiver.send(2, null);
      }
      return;
    }

    if (appList.getPagination() == null) {
      if (receiver != null) {
        receiver.send(2, null);
      }
      return;
    }

    // On the first page, every row with a nonzero sort_index is set back to 0, so afterwards only
    // apps from pages loaded since the reset carry nonzero indexes.
    if (appList.getPagination().getStart() == 0) {
      ContentValues values = new ContentValues();
      values.put("sort_index", 0);
      resolver.update(AppProvider.appsUri, values, "sort_index != 0", null);

      Log.d("AppsRequestService", "  reset values");
    }

    // For example, start 20 with 10 apps gives indexes 21 to 30, and start 0 gives 1 to n.
    int sortIndexCount = appList.getPagination().getStart() + 1;

    Log.d("AppsRequestService", "  pagination start : " + sortIndexCount);

    int result;
    List<App> apps = appList.getApps();
    // An empty page returns code 2 but still sends the page bundle below; on page 0 the reset
    // above has already run.
    if (apps == null || apps.isEmpty()) {

      Log.d("AppsRequestService", "  data not found");
      result = 2;

    } else {

      PackageManager pm = getPackageManager();
      // The installed packages are read once per response. Each app takes the versionCode of the
      // first package with the same name, and apps with no match keep whatever value App already
      // holds.
      List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

      for (App app : apps) {
        app.setSortIndex(sortIndexCount++);

        for (PackageInfo packageInfo : packageInfos) {

          if (packageInfo.packageName.equals(app.getPackageName())) {
            app.setLocalVersionCode(packageInfo.versionCode);

            Log.d("AppsRequestService", "  local version : " + app.getLocalVersionCode());
            break;
          }
        }
      }

      int size = apps.size();
      ContentValues[] valuesArray = new ContentValues[size];
      for (int i = 0; i < size; i++) {
        valuesArray[i] = apps.get(i).toContentValues();
      }
      // The provider inserts with CONFLICT_REPLACE, so apps already stored are overwritten with
      // the new values and sort index; the count is only logged.
      int insertCount = resolver.bulkInsert(AppProvider.appsUri, valuesArray);

      Log.d("AppsRequestService", "  bulkInsert at " + insertCount);

      result = STATUS_FINISHED;
    }

    if (receiver != null) {
      // "max" is the total number of pages and "p" the current page, sent with both code 1 and
      // code 2 from this point on.
      Bundle state = new Bundle();
      state.putInt("max", appList.getPagination().getTotalPage());
      state.putInt("p", appList.getPagination().getCurrentPage());

      receiver.send(result, state);
    }
  }
}
