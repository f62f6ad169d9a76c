/*
 * Builds a Volley string request whose form parameters live in one map: the constructor seeds a
 * "lang" entry, putParam and addUserInfo add more, and getParams hands that map to Volley when the
 * body is built. Parameters therefore need to be added before the request is queued and sent. When
 * no method is given, POST is used.
 */
package us.fc2.app.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.util.PreferenceHelper;

public class AppsRequest extends StringRequest {
    private static final String LOG_TAG = "AppRequest";

    /**
     * Keys are unique, so a later put with the same key replaces the earlier value, "lang"
     * included.
     */
    private Map<String, String> mParams = new HashMap<>();
    private Context mContext;

    public AppsRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                       Context context) {
        super(method, url, listener, errorListener);
        mContext = context;
        mParams.put("lang", AppStore.getLanguage());
    }

    public AppsRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                       Context context) {
        this(Method.POST, url, listener, errorListener, context);
    }

    public void putParam(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * Reads the portal token, fc2 id and advertising id from preferences and stores them under t,
     * fc2_id and device_id. Each is skipped when null or empty, so a missing value leaves any
     * earlier entry for that key untouched.
     */
    public void addUserInfo() {
        PreferenceHelper helper = new PreferenceHelper(mContext);

        String portalToken = helper.getString(R.string.pref_key_portal_token);
        if (!TextUtils.isEmpty(portalToken)) {
            mParams.put("t", portalToken);
        }
        String fc2Id = helper.getString(R.string.pref_key_fc2_id);
        if (!TextUtils.isEmpty(fc2Id)) {
            mParams.put("fc2_id", fc2Id);
        }
        String deviceId = helper.getString(R.string.pref_key_advertising_id);
        if (!TextUtils.isEmpty(deviceId)) {
            mParams.put("device_id", deviceId);
        }
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        Log.d(LOG_TAG, url);
        return url;
    }

    /**
     * Returns the same map instance the other methods write to, not a copy.
     */
    @Override
    protected Map<String, String> getParams() {
        Log.d(LOG_TAG, "# getParams()");
        for(String key: mParams.keySet()) {
            // the portal token is never written to the log
            Log.d(LOG_TAG, key + " : " + ("t".equals(key) ? "***" : mParams.get(key)));
        }
        return mParams;
    }

}
