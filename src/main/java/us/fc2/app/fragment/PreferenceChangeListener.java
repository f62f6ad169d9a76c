/*
 * When the show-adult preference changes, it rereads the setting and reloads from page 1. The
 * service request and the loader's rebuilt WHERE clause then use the new value; other keys are
 * ignored.
 */
package us.fc2.app.fragment;

import android.content.SharedPreferences;
import android.util.Log;

import us.fc2.app.R;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final AppGridFragment fragment;

	PreferenceChangeListener(AppGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		Log.d("AppGridFragment", "+ onSharedPreferenceChanged(SharedPreferences, String)");

		if (key.equals(fragment.getString(R.string.pref_key_show_adult))) {
			fragment.loadAdultSetting();
			fragment.currentPage = 1;
			fragment.loadPage(fragment.currentPage);
		}
	}
}
