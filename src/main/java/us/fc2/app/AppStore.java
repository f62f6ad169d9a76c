/*
 * Process-wide setup lives here: onCreate fills static fields with the Volley request queue,
 * bitmap cache, preference helper and Analytics tracker, so they stay null until it runs. Server
 * base URLs are kept Base64-encoded in two parallel arrays. selectDomain sets one shared index
 * that both getApiUri and getSiteUri use, so the API and site addresses always come from the same
 * slot.
 */
package us.fc2.app;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import us.fc2.util.LruBitmapCache;
import us.fc2.util.PreferenceHelper;
import us.fc2.util.PrngFixes;

public class AppStore extends Application {
    public static RequestQueue requestQueue;
    public static LruBitmapCache bitmapCache;
    private static PreferenceHelper preferences;
    private static String language;
    /**
     * Slot 0 is the default, 1 is chosen when the testing-server preference is on, and 2 when the
     * custom-domain preference is on.
     */
    private static int domainIndex = 0;
    /**
     * Both arrays must keep the same length and order, because one domainIndex selects from each.
     */
    public static String[] apiUrlsBase64 = {
            "aHR0cHM6Ly9hcHBzLmZjMi5jb20vYXBp",
            "aHR0cDovL2FwcHMtdGVzdC5mYzIuY29tL2FwaQ==",
            "aHR0cHM6Ly9mYzJhcHBzLm5ldC9hcGk=",
    };
    public static String[] siteUrlsBase64 =	{
            "aHR0cDovL2FwcHMuZmMyLmNvbS8=",
            "aHR0cDovL2FwcHMtdGVzdC5mYzIuY29tLw==",
            "aHR0cDovL2ZjMmFwcHMubmV0",
    };

    //Analytics
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this, null);
        bitmapCache = new LruBitmapCache();
        preferences = new PreferenceHelper(this);
        selectDomain();

        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);

        PrngFixes.apply();
    }

    public static Uri getApiUri() {
        // Decoded again on every call with the platform default charset.
        return Uri.parse(new String(Base64.decode(apiUrlsBase64[domainIndex], Base64.DEFAULT)));
    }

    public static Uri getSiteUri() {
        return Uri.parse(new String(Base64.decode(siteUrlsBase64[domainIndex], Base64.DEFAULT)));
    }

    /**
     * The first computed value is cached in language, so a later locale change is not picked up
     * while the process lives.
     */
    public static String getLanguage() {
        String result;
        if (!TextUtils.isEmpty(language)) {
            result = language;
        } else {
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            // Chinese and "in" are identified by the country code instead
            if (lang.equals(Locale.CHINESE.getLanguage()) || lang.equals("in")) {
                // For example zh_TW yields "tw" and in_ID yields "id", while ja_JP simply yields
                // "ja".
                lang = locale.getCountry().toLowerCase(locale);
            }

            language = lang;
            result = language;
        }
        return result;
    }

    public static void selectDomain() {
        boolean isChina = Locale.getDefault().equals(Locale.CHINA);
        // The custom-domain preference defaults to on only when the default locale is exactly
        // Locale.CHINA; this needs preferences, so onCreate calls it after creating the helper.
        boolean customizedHost = preferences.getBoolean(R.string.pref_key_custom_domain_enabled, isChina);
        boolean testServer = preferences.getBoolean(R.string.pref_key_testing_server, false);

        // The testing server wins over the custom domain when both preferences are on.
        if (testServer) {
            domainIndex = 1;
        } else if (customizedHost) {
            domainIndex = 2;
        } else {
            domainIndex = 0;
        }

        Log.d("AppStore", "  select domain : " + domainIndex);
    }
}
