/*
 * Main screen of the store: a navigation drawer over a content frame that shows one fragment at a
 * time. onCreate runs the startup steps in order: crash reporting, preference defaults, toolbar
 * and drawer, push registration, advertising id, version-check schedule, then intent handling and
 * the permission request. A drawer or menu pick either swaps the fragment in content_frame on the
 * back stack or opens SingleFragmentActivity with a fragment_name extra. The preferences field is
 * shared by all of these steps.
 */
package us.fc2.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Locale;
import java.util.UUID;

import io.fabric.sdk.android.Fabric;
import us.fc2.app.data.AppHelper;
import us.fc2.app.data.VersionCheckManager;
import us.fc2.app.fragment.AboutFragment;
import us.fc2.app.fragment.AccountFragment;
import us.fc2.app.fragment.ActivationFragment;
import us.fc2.app.fragment.AppGridFragment;
import us.fc2.app.fragment.MyAppGridFragment;
import us.fc2.app.fragment.AppPagerFragment;
import us.fc2.app.fragment.AppSettingsFragment;
import us.fc2.app.fragment.CategoryListFragment;
import us.fc2.app.fragment.InformationListFragment;
import us.fc2.app.fragment.MailFormFragment;
import us.fc2.app.fragment.OfficialAppGridFragment;
import us.fc2.app.fragment.SignInFragment;
import us.fc2.app.service.AccountRegisterService;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.PreferenceHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate before any step that reads it. It is package-private, so other classes
     * in this package can reach it.
     */
    PreferenceHelper preferences;
    /**
     * Assigned in setupDrawer. onBackPressed and onOptionsItemSelected use it, so setupDrawer must
     * run first.
     */
    private DrawerLayout drawerLayout;

    /**
     * Both listeners are built with this activity when it is constructed. setupDrawer attaches
     * them to the drawer and to the header switch.
     */
    private NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationItemListener(this);
    private CompoundButton.OnCheckedChangeListener filterCheckListener = new AdultCheckListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts first, so the locale string set here and the Play services flag
        // set later are recorded with it.
        Crashlytics crashlytics = new Crashlytics();
        Fabric.with(this, crashlytics);
        Crashlytics.setString("locale", Locale.getDefault().toString());
        Log.d("MainActivity", "# onCreate(Bundle)");

        setContentView(R.layout.activity_main);

        preferences = new PreferenceHelper(this);
        // Writes a default only when the key is missing, so a saved choice is not overwritten. The
        // default is true only when the device locale equals Locale.CHINA (zh_CN), and false for
        // any other locale, including plain zh.
        if (!preferences.hasKey(R.string.pref_key_custom_domain_enabled)) {
            boolean chinese = Locale.getDefault().equals(Locale.CHINA);
            preferences.putBoolean(R.string.pref_key_custom_domain_enabled, chinese);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Resources resources = getResources();
        int textColor = resources.getColor(R.color.primary_text);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The menu icon is tinted with the primary text colour in MULTIPLY mode before it
            // becomes the home indicator. Pressing that indicator opens the drawer in
            // onOptionsItemSelected.
            Drawable menuIcon = resources.getDrawable(R.drawable.ic_menu);
            if (menuIcon != null) {
                menuIcon.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                supportActionBar.setHomeAsUpIndicator(menuIcon);
            }
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // setupDrawer assigns drawerLayout, which back and menu handling need. handleIntent comes
        // after the other setup steps and attaches the first fragment.
        setupDrawer();
        registerDevice();
        ensureAdvertisingId();
        scheduleNotifications();
        handleIntent(getIntent(), savedInstanceState);

        // On API 23 and above this may show a system prompt, whose answer arrives in
        // onRequestPermissionsResult.
        requestInstallPermissions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Passing null as the saved state makes handleIntent attach the official apps grid again,
        // replacing whatever is showing, before it checks the intent's data URI.
        handleIntent(intent, null);
    }

    @Override
    public void onBackPressed() {
        Log.d("MainActivity", "# onBackPressed()");

        // Back first closes an open drawer. Only when the drawer is closed does it fall through to
        // the fragment back stack and the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home indicator opens the drawer. Any other item closes it first.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            drawerLayout.closeDrawers();
            if (id == R.id.drawer_setting) {
                Intent intent = new Intent(this, SingleFragmentActivity.class);
                intent.putExtra(
                        "fragment_name",
                        AppSettingsFragment.class.getName()
                );
                startActivity(intent);
            } else if (id == R.id.drawer_account || id == R.id.drawer_buy_fc2_point) {
                // An empty stored fc2 id means not signed in, so both items lead to sign-in
                // instead of the account screen.
                if (TextUtils.isEmpty(preferences.getString(R.string.pref_key_fc2_id))) {
                    Intent intent = new Intent(this, SingleFragmentActivity.class);
                    intent.putExtra(
                            "fragment_name",
                            SignInFragment.class.getName()
                    );
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, SingleFragmentActivity.class);
                    intent.putExtra(
                            "fragment_name",
                            AccountFragment.class.getName()
                    );
                    // direct is true only for the buy-points item, so AccountFragment can tell
                    // which of the two items opened it.
                    intent.putExtra("direct", id == R.id.drawer_buy_fc2_point);
                    startActivity(intent);
                }
            } else {
                // Each remaining item maps to a fragment for content_frame, except inquiry.
                // Inquiry opens a separate screen and leaves fragment null, so no transaction is
                // made for it.
                AttachedActivityFragment fragment = null;

                switch (id) {
                    case R.id.drawer_inquiry:
                        openInquiryScreen();
                        break;
                    case R.id.drawer_information:
                        fragment = InformationListFragment.newInstance();
                        break;
                    case R.id.drawer_about:
                        fragment = AboutFragment.newInstance();
                        break;
                    case R.id.drawer_manage_apps:
                        fragment = AppPagerFragment.newInstance();
                        break;
                    case R.id.drawer_popular:
                        // Popular and new share AppGridFragment and differ only in this argument:
                        // 1 for popular, 0 for new.
                        fragment = AppGridFragment.newInstance(1);
                        break;
                    case R.id.drawer_new:
                        fragment = AppGridFragment.newInstance(0);
                        break;
                    case R.id.drawer_my_apps:
                        fragment = MyAppGridFragment.newInstance();
                        break;
                    case R.id.drawer_official:
                        fragment = OfficialAppGridFragment.newInstance();
                        break;
                    case R.id.drawer_category:
                        fragment = CategoryListFragment.newInstance();
                        break;
                }
                // Every remaining id marks its item checked, inquiry included.
                item.setChecked(true);
                if (fragment != null) {
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // Each drawer pick is pushed on the back stack, so back returns to the
                    // previous content instead of leaving the screen.
                    transaction.addToBackStack(null);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.content_frame, fragment, "");
                    transaction.commit();
                }
                return super.onOptionsItemSelected(item);
            }
        }

        // Home and the items that open another activity report the event as handled.
        return true;
    }

    private void handleIntent(Intent intent, Bundle savedInstanceState) {
        String action = intent.getAction();
        // On a fresh start, or on any new intent, the official apps grid is attached. Only the
        // INSTALL and UPDATE actions pass a package name to it, so any other action, or none,
        // passes null. A recreated activity keeps its restored fragments.
        if (savedInstanceState == null) {
            String packageName = null;
            if (action != null) {
                boolean needUpdates = action.equals("us.fc2.app.action.INSTALL");
                needUpdates |= action.equals("us.fc2.app.action.UPDATE");
                if (needUpdates) {
                    packageName = intent.getStringExtra("packageName");
                }
            }
            attachOfficialAppsFragment(packageName);
        }

        // Separately from the above, a data URI can open activation. For example, a last segment
        // of register with code=123456 attaches ActivationFragment with 123456, while code=12ab or
        // a missing code is ignored.
        Uri data = intent.getData();
        if (data != null) {
            String lastPathSegment = data.getLastPathSegment();
            if (lastPathSegment == null) {
                return;
            }
            if ("verify_register.php".equals(lastPathSegment) || "register".equals(lastPathSegment)) {
                String pinCode = data.getQueryParameter("code");
                // The empty check comes first because TextUtils.isDigitsOnly returns true for an
                // empty string.
                if (!TextUtils.isEmpty(pinCode) && TextUtils.isDigitsOnly(pinCode)) {
                    attachActivationFragment(pinCode);
                }
            }
        }
    }

    /* Permissions */
    protected boolean requestInstallPermissions() {
        String TAG = "MainActivity";
        boolean granted = false;
        // From API 23, storage permission is checked first, and install permission only once
        // storage is granted, so each call asks for at most one (request code 1 for storage, 2 for
        // install). The method returns true only when both are held, and always below API 23,
        // where grants come with installation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission(Manifest.permission.INSTALL_PACKAGES)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Permission is granted");
                    granted = true;
                } else {
                    Log.v(TAG, "Permission is revoked");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.INSTALL_PACKAGES}, 2);
                }
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            granted = true;
        }

        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String TAG = "MainActivity";

        // Only a grant of the first listed permission is logged; nothing else happens here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);

        }
    }

    private void attachOfficialAppsFragment(String packageName) {
        Log.d("MainActivity", "- attachOfficialAppsFragment()");
        // Attached without a back stack entry, so this grid is the base that drawer picks stack on
        // top of.
        OfficialAppGridFragment fragment = OfficialAppGridFragment.newInstance(packageName);

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void attachActivationFragment(String key) {
        Log.d("MainActivity", "- attachActivationFragment(String)");
        ActivationFragment fragment = ActivationFragment.newInstance(key);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Unlike the base grid, activation goes on the back stack, so back returns to the grid
        // beneath it.
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    private void registerDevice() {
        // Registration runs only when Play services are usable. Otherwise checkPlayServices may
        // already have shown a repair dialog.
        boolean supported = checkPlayServices();

        if (supported) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String regid = getStoredRegistrationId(this);

            // An empty id, including one saved under an older app version, starts
            // GcmRegistrationTask on a new thread rather than on the main thread.
            if (regid.isEmpty()) {
                Thread t = new Thread(new GcmRegistrationTask(this, gcm));
                t.start();
            } else {
                Log.d("MainActivity", "  has registration id : " + regid);
                // When an id is already stored, the account register service starts only in debug
                // builds.
                boolean registerDevice = BuildConfig.BUILD_TYPE.equals("debug");
                if (registerDevice) {
                    startAccountRegisterService();
                }
            }
        } else {
            Log.d("MainActivity", "  not supported device");
        }

        // Recorded whether or not Play services are usable.
        Crashlytics.setBool("google_play_service", supported);
    }

    final void startAccountRegisterService() {
        Intent intent = new Intent(this, AccountRegisterService.class);
        startService(intent);
    }

    /**
     * The stored id counts only when it was saved under the current version code. For example, an
     * id saved at version 5 while the app is at 6 gives an empty string, so registerDevice
     * registers again.
     */
    private String getStoredRegistrationId(Context context) {
        String regid = "";
        int currentAppVersion = AppHelper.getCurrentVersionCode(context);
        int registeredAppVersion = preferences.getInt(R.string.pref_key_registration_version);

        if (registeredAppVersion == currentAppVersion) {
            regid = preferences.getString(R.string.pref_key_registration_id, "");
        }

        return regid;
    }

    /**
     * Saves the id together with the current version code, which getStoredRegistrationId compares
     * against, so both values must be written together.
     */
    void storeRegistration(Context context, String regID) {
        preferences.putString(R.string.pref_key_registration_id, regID);
        int appVersion = AppHelper.getCurrentVersionCode(context);
        preferences.putInt(R.string.pref_key_registration_version, appVersion);
    }

    private void openInquiryScreen() {
        Intent intent = new Intent(this, SingleFragmentActivity.class);
        intent.putExtra(
                "fragment_name",
                MailFormFragment.class.getName()
        );
        startActivity(intent);
    }

    private boolean checkPlayServices() {
        // SUCCESS returns true at once. A recoverable problem shows the Play services error
        // dialog, an unrecoverable one is only logged, and both return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }

        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000)
                    .show();
        } else {
            Log.i("MainActivity", "This device is not supported.");
        }

        return false;
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView view = (NavigationView) findViewById(R.id.navigation_view);
        view.setNavigationItemSelectedListener(navigationListener);

        Menu menu = view.getMenu();

        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated without a parent and added to the NavigationView, and the filter
        // switch is looked up inside it.
        View v = inflater.inflate(R.layout.navigation_header, null);
        view.addHeaderView(v);

        String fc2Id = preferences.getString(R.string.pref_key_fc2_id);
        MenuItem item = menu.findItem(R.id.drawer_account);
        // The account item's title shows the sign-in state when the drawer is set up: the sign-in
        // title when no fc2 id is stored, the account title otherwise.
        if (TextUtils.isEmpty(fc2Id)) {
            item.setTitle(R.string.sign_in);
        } else {
            item.setTitle(R.string.menu_account);
        }

        // The stored show-adult flag falls back to the bool resource when it is unset.
        boolean defaultAdultValue = getResources().getBoolean(R.bool.pref_default_show_adult);
        boolean showAdult = preferences.getBoolean(R.string.pref_key_show_adult, defaultAdultValue);

        SwitchCompat filterSwitch = (SwitchCompat) v.findViewById(R.id.switch_filtering);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not fire AdultCheckListener.
        filterSwitch.setChecked(showAdult);
        filterSwitch.setOnCheckedChangeListener(filterCheckListener);
    }

    private void ensureAdvertisingId() {
        String advertisingId = preferences.getString(R.string.pref_key_advertising_id);
        // A random UUID is created only when none is stored, so the same id is kept from the first
        // launch on.
        if (TextUtils.isEmpty(advertisingId)) {
            String uuid = UUID.randomUUID().toString();
            preferences.putString(R.string.pref_key_advertising_id, uuid);
        }
    }

    private void scheduleNotifications() {
        boolean defaultToEnabled = true;
        // Notifications count as enabled until the preference is turned off.
        boolean enabled = preferences.getBoolean(R.string.pref_key_notification_enabled, defaultToEnabled);

        if (enabled) {
            boolean showNotification = true;
            int hour = 12;
            int minute = 0;
            // Asks VersionCheckManager to schedule a version check at hour 12, minute 0, with a
            // notification shown. Nothing is scheduled when the preference is off.
            VersionCheckManager.scheduleVersionCheck(this, showNotification, hour, minute);
        }
    }
}
