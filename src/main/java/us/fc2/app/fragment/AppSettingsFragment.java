/*
 * Shows the app's settings screen from an XML preference resource and handles clicks on some of
 * its preferences. onCreate loads the XML. onViewCreated reports the screen to the analytics
 * tracker, may add a testing-server checkbox in code, and sends clicks on that checkbox and on the
 * keys in clickPreferenceKeys to onPreferenceClick. Clicking the testing-server checkbox wipes
 * four provider tables, and clicking the notification checkbox reschedules the version check.
 * Every routed click then calls AppStore.selectDomain.
 */
package us.fc2.app.fragment;

import android.content.ContentResolver;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.data.VersionCheckManager;
import us.fc2.app.provider.AppProvider;
import us.fc2.util.PreferenceHelper;

public class AppSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Keys whose preferences get this fragment as click listener. Each key must be declared in
     * R.xml.app_settings: findPreference returns null for an unknown key, and the loop in
     * onViewCreated would then throw.
     */
    private static int[] clickPreferenceKeys = {
            R.string.pref_key_custom_domain_enabled,
            R.string.pref_key_notification_enabled
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("AppSettingsFragment", "+ onCreate(Bundle)");

        // Load preferences.
        addPreferencesFromResource(R.xml.app_settings);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Tracker tracker = AppStore.tracker;
        tracker.setScreenName("AppSettingsFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Show toolbar title.
        getActivity().setTitle(R.string.menu_settings);

        // Show testing server preferences.
        PreferenceHelper helper = new PreferenceHelper(getActivity());
        String email = helper.getString(R.string.pref_key_fc2_mail_address);
        String accountId = helper.getString(R.string.pref_key_fc2_id);
        boolean testingServer = helper.getBoolean(R.string.pref_key_testing_server, false);
        // The checkbox is considered when the mail address and the account ID are both non-empty,
        // or when the testing flag is already on.
        if (!(TextUtils.isEmpty(email) || TextUtils.isEmpty(accountId)) || testingServer) {

            String firstSuffix = new String(Base64.decode("QGhwc3lzLmNvLmpw", Base64.DEFAULT));
            String secondSuffix = new String(Base64.decode("QGZjMi5udQ", Base64.DEFAULT));
            // The mail address must also end with one of the two suffixes decoded above, unless
            // the testing flag is already set.
            if (email.endsWith(firstSuffix) || email.endsWith(secondSuffix) || testingServer) {
                CheckBoxPreference preference = new CheckBoxPreference(getActivity());
                preference.setKey(getString(R.string.pref_key_testing_server));
                preference.setTitle(R.string.pref_title_testing_server);
                preference.setDefaultValue(false);
                // The checkbox is added in code, not in the XML, so only sessions that pass the
                // checks above see it. Its key matches the stored flag, so the saved value shows.
                getPreferenceScreen().addPreference(preference);
                preference.setOnPreferenceClickListener(this);
            }
        }

        // Handle preference click.
        for (int prefKey : clickPreferenceKeys) {
            findPreference(getString(prefKey)).setOnPreferenceClickListener(this);
        }
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {

        String testingServer = getString(R.string.pref_key_testing_server);
        // Switching servers leaves the locally cached apps, categories, comments and information
        // rows stale, so all four are deleted from the provider.
        if (preference.getKey().equals(testingServer)) {
            Log.w("AppSettingsFragment", "  delete all providers.");
            ContentResolver resolver = getActivity().getContentResolver();
            resolver.delete(AppProvider.appsUri, null, null);
            resolver.delete(AppProvider.categoriesUri, null, null);
            resolver.delete(AppProvider.commentsUri, null, null);
            resolver.delete(AppProvider.informationsUri, null, null);
        }

        String notificationEnabled = getString(R.string.pref_key_notification_enabled);
        if (preference.getKey().equals(notificationEnabled)) {
            boolean enabled = ((CheckBoxPreference) preference).isChecked();
            // Passes the checkbox's checked state to the scheduler together with the fixed
            // arguments 12 and 0.
            VersionCheckManager.scheduleVersionCheck(getActivity(), enabled, 12, 0);
        }

        // This runs for every preference routed here, whatever its key. Returning false leaves the
        // click unconsumed, so the preference's own handling still applies.
        AppStore.selectDomain();
        return false;
    }

}
