/*
 * Registers this device with the server each time an intent arrives. It builds a POST to the API
 * with m=gcm and the current language, and attaches the stored registration id, package name, a
 * device description, the API level, the app version code and the user info. The request goes onto
 * the shared Volley queue, and the reply arrives later through the service's own listener methods.
 * Whether the request succeeds or fails, the receiver from the intent only gets result code 0 with
 * no data.
 */
package us.fc2.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.data.AppHelper;
import us.fc2.app.model.AppsRequest;
import us.fc2.util.PreferenceHelper;

public class AccountRegisterService extends IntentService
    implements Response.ErrorListener, Response.Listener<String> {


  /**
   * Taken from the most recent intent and kept so the later Volley callbacks can answer; it is
   * null when the intent had no "receiver" extra.
   */
  private ResultReceiver receiver;

  public AccountRegisterService() {
    super("AccountRegisterService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    receiver = intent.getParcelableExtra("receiver");

    sendRegistrationRequest();
  }

  private void sendRegistrationRequest() {

    Uri.Builder builder = AppStore.getApiUri().buildUpon();
    builder.appendQueryParameter("m", "gcm");
    builder.appendQueryParameter("lang", AppStore.getLanguage());

    PreferenceHelper helper = new PreferenceHelper(this);

    String registerId = helper.getString(R.string.pref_key_registration_id);
    // Joined with " / " in the order device, model, manufacturer.
    String deviceName = Build.DEVICE + " / " + Build.MODEL + " / " + Build.MANUFACTURER;
    String packageName = getApplicationContext().getPackageName();
    String apiLevel = String.valueOf(Build.VERSION.SDK_INT);
    String appVersion = String.valueOf(AppHelper.getCurrentVersionCode(this));

    String builtUri = builder.build().toString();
    // The service is passed in three times; it implements both listener interfaces, so the reply
    // comes back to onResponse or onErrorResponse below.
    AppsRequest request =
        new AppsRequest(Request.Method.POST, builtUri, this, this, this);

    request.putParam("rid", registerId);
    request.putParam("package_name", packageName);
    request.putParam("device_name", deviceName);
    request.putParam("api_level", apiLevel);
    request.putParam("app_version", appVersion);

    request.addUserInfo();
    AppStore.requestQueue.add(request);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.d("AccountRegisterService", "+ onErrorResponse(VolleyError)");
    error.printStackTrace();

    Log.d("AccountRegisterService", "  request error");
    if (receiver != null) {
      // Failure sends the same code 0 as success, so the receiver only learns that the request has
      // ended.
      receiver.send(0, null);
    }
  }

  @Override
  public void onResponse(String json) {
    Log.d("AccountRegisterService", "+ onResponse(String)");
    Log.d("AccountRegisterService", json);

    if (receiver != null) {
      receiver.send(0, null);
    }
  }

}
