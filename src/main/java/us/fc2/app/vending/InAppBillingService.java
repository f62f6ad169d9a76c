/*
 * A bound Android service that hands a billing binder to clients and gives that binder two things:
 * stored account values and an HTTPS form-POST helper. The stub is built in the constructor and
 * calls back into the package-private getters and doPost. The preferences those getters read are
 * only created in onBind, so a bind must happen before any getter runs. doPost form-encodes the
 * parameters, writes them as the request body, and returns the response text only for HTTP 200;
 * otherwise it returns null.
 */
package us.fc2.app.vending;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import us.fc2.app.R;
import us.fc2.util.PreferenceHelper;
import us.fc2.vending.billing.IInAppBillingService;

public class InAppBillingService extends Service {

    /**
     * Built once per service instance in the constructor, so every onBind returns the same binder
     * object.
     */
    private IInAppBillingService.Stub binder;

    /**
     * Null until onBind runs; the three getters below dereference it and would throw
     * NullPointerException if called earlier.
     */
    private PreferenceHelper preferences;
    
    public InAppBillingService() {
        binder = new InAppBillingStub(this);
    }

    final String getPortalToken() {
        return preferences.getString(R.string.pref_key_portal_token);
    }

    final String getFc2Id() {
        return preferences.getString(R.string.pref_key_fc2_id);
    }

    final String getAdvertisingId() {
        return preferences.getString(R.string.pref_key_advertising_id);
    }

    /**
     * The method becomes POST only when params is non-empty; with null or empty params no method
     * is set, so the connection keeps HttpURLConnection's default GET. Connect and read each time
     * out after 10 seconds, and an IOException from any step reaches the caller.
     */
    final String doPost(String targetUrl, Map<String, String> params, Map<String, String> headers) throws IOException {
        Log.d("InAppBillingService", "- doPost(String, Map<String, String>, Map<String, String>");
        Log.d("InAppBillingService", "  [Request URL] : " + targetUrl);
        URL url = new URL(targetUrl);

        // set headers
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.setUseCaches(false);
        con.setDoInput(true);
        if(headers != null && !headers.isEmpty()){

            for(Map.Entry<String, String> header : headers.entrySet()){
                con.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        //set parameters
        String response = null;
        if(params != null && !params.isEmpty()){

            StringBuilder body = new StringBuilder();
            for(Map.Entry<String, String> param : params.entrySet()){

                // Pairs are joined in map iteration order; for example {a=1, b=x y} becomes
                // "a=1&b=x+y", because URLEncoder turns a space into '+'.
                if (body.length() != 0) body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                body.append('=');
                // String.valueOf sends a null value as the text "null" instead of failing, which
                // happens when a stored preference is missing.
                body.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            // This adds to, rather than replaces, any Content-Type the caller already set through
            // the headers map.
            con.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            // The platform default charset is harmless here because URL-encoded text is plain
            // ASCII.
            out.write(body.toString().getBytes());
            out.close();
            Log.d("InAppBillingService", "  Post params : " + params.keySet());
        }

        //get response
        if (con.getResponseCode() == 200) {
            // Any non-200 status skips reading, so the caller gets null exactly as for an empty
            // reply.
            InputStream in = con.getInputStream();
            response = readStream(in);
        }

        Log.d("InAppBillingService", "  post response : " + response);
        return response;
    }

    private String readStream(InputStream in) {
        Scanner s = new Scanner(in, "UTF-8");
        // read the whole body as a single token
        s.useDelimiter("\\A");
        // The "\A" delimiter matches only at the start of input, so the single token is the whole
        // stream; an empty body makes next() throw NoSuchElementException.
        return s.next();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new helper is made on every bind, replacing the one from any earlier bind.
        preferences = new PreferenceHelper(this);
        return binder;
    }
}
