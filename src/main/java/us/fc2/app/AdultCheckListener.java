/*
 * Saves each checked change of a compound button into the activity's preferences under the
 * show-adult key, writing the new checked value on every toggle.
 */
package us.fc2.app;

import android.util.Log;
import android.widget.CompoundButton;

class AdultCheckListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    AdultCheckListener(MainActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("MainActivity", "+ OnCheckedChangeListener#onCheckedChanged(CompoundButton, boolean)");
        activity.preferences.putBoolean(R.string.pref_key_show_adult, isChecked);
    }
}
