/*
 * Starts MainActivity once with the server running and checks the first screen. The drawer shows
 * Sign in and the official-apps item, and the official grid fills with three apps. An advertising
 * id and the daily alarm are set up. With Play Services unavailable its dialog appears and the
 * registration id stays empty. A second start must keep the advertising id from the first.
 */
package us.fc2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import us.fc2.util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerAndOfficialGrid() {
        StandInServer.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals("Sign in", menu.findItem(R.id.drawer_account).getTitle().toString());
        assertNotNull(menu.findItem(R.id.drawer_official));
        assertNotNull(activity.findViewById(R.id.switch_filtering));
        GridView grid = (GridView) activity.findViewById(R.id.grid_apps);
        Screen.waitFor(() -> grid.getCount() == 3);
        assertEquals("Official apps", activity.getTitle().toString());

        PreferenceHelper prefs = new PreferenceHelper(activity);
        String deviceId = prefs.getString(R.string.pref_key_advertising_id);
        assertEquals(36, deviceId.length());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // Play Services answers "not available" here: its dialog shows and registration is skipped.
        assertTrue(Screen.dialog("Google Play services").isShowing());
        // Registration is skipped, so no id is stored and the getter returns an empty string.
        assertEquals("", prefs.getString(R.string.pref_key_registration_id));

        Robolectric.setupActivity(MainActivity.class);
        assertEquals(deviceId, prefs.getString(R.string.pref_key_advertising_id));
    }
}
