/*
 * Refreshes the categories table from the API. It sends a POST with m=categories and the current
 * language. When the reply parses into a category list, it deletes every stored category,
 * bulk-inserts the new ones, records the refresh time in preferences and sends code 1 to the
 * receiver. A network error or an unusable body sends code 2 and leaves the table and the
 * timestamp unchanged.
 */
package us.fc2.app.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.model.AppsRequest;
import us.fc2.app.model.Category;
import us.fc2.app.model.CategoryList;
import us.fc2.app.provider.AppProvider;
import us.fc2.util.PreferenceHelper;

public class CategoryRequestService extends IntentService
    implements Response.ErrorListener, Response.Listener<String> {

  /**
   * Set from each intent and read later by the Volley callbacks; it may be null.
   */
  private ResultReceiver receiver;

  public CategoryRequestService() {
    super("CategoryRequestService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.d("CategoryRequestService", "# onHandleIntent(Intent)");
    receiver = intent.getParcelableExtra("receiver");

    requestCategories();
  }

  private void requestCategories() {

    Uri.Builder builder = AppStore.getApiUri().buildUpon();
    builder.appendQueryParameter("m", "categories");
    builder.appendQueryParameter("lang", AppStore.getLanguage());

    AppsRequest request =
        new AppsRequest(Request.Method.POST, builder.build().toString(), this, this, this);
    AppStore.requestQueue.add(request);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    error.printStackTrace();

    if (receiver != null) {
      receiver.send(2, null);
    }
  }

  @Override
  public void onResponse(String json) {
    Log.d("CategoryRequestService", json);

    // A parse failure is logged and leaves the value null, which is handled by the check below.
    CategoryList categoryList = null;
    try {
      categoryList = new Gson().fromJson(json, CategoryList.class);
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
    }
    // A body without the category list fails like a network error, and the stored rows stay.
    if (categoryList == null || categoryList.getCategoryList() == null) {
      onErrorResponse(new VolleyError("No category list"));
      return;
    }
    List<Category> categories = categoryList.getCategoryList();

    int size = categories.size();
    // All rows are converted before the table is touched, so a conversion failure leaves the old
    // categories in place.
    ContentValues[] valuesArray = new ContentValues[size];
    for (int i = 0; i < size; i++) {
      valuesArray[i] = categories.get(i).toContentValues();
    }

    ContentResolver resolver = getContentResolver();
    // A null selection on the collection URI removes every category. The delete and the insert are
    // separate provider calls, each notifying observers, so a watcher can see the empty table in
    // between.
    resolver.delete(AppProvider.categoriesUri, null, null);
    int insertCount = resolver.bulkInsert(AppProvider.categoriesUri, valuesArray);

    Log.v("CategoryRequestService", "  bulkInsert at " + insertCount);

    PreferenceHelper helper = new PreferenceHelper(this);
    // Milliseconds since the epoch, written only after a successful refresh.
    helper.putLong(R.string.pref_key_category_last_update, System.currentTimeMillis());

    if (receiver != null) {
      receiver.send(1, null);
    }
  }
}
