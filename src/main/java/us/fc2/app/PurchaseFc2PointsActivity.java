/*
 * Hosts the account screen for buying points and makes sure an advertising id exists first. On a
 * fresh start it stores a random UUID if none is saved, then adds AccountFragment. After
 * recreation it does neither, and the fragment the system restored stays in place.
 */
package us.fc2.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import java.util.UUID;

import us.fc2.app.fragment.AccountFragment;
import us.fc2.util.PreferenceHelper;

public class PurchaseFc2PointsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            PreferenceHelper preferences = new PreferenceHelper(this);
            String advertisingId = preferences.getString(R.string.pref_key_advertising_id);

            if (TextUtils.isEmpty(advertisingId)) {
                // The id is generated only once, so later launches find the same stored value, the
                // same rule MainActivity.ensureAdvertisingId follows.
                String uuid = UUID.randomUUID().toString();
                preferences.putString(R.string.pref_key_advertising_id, uuid);
            }
            attachPurchaseFragment();
        }
    }

    private void attachPurchaseFragment() {
        AccountFragment fragment = AccountFragment.newInstance(true);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_frame, fragment, "")
                .commit();
    }
}
