package us.fc2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.fc2.util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerAndOfficialGrid() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals("Sign in", menu.findItem(R.id.drawer_account).getTitle().toString());
        assertNotNull(menu.findItem(R.id.drawer_official));
        assertNotNull(activity.findViewById(R.id.switch_filtering));
        assertTrue(activity.findViewById(R.id.grid_apps) instanceof GridView);
        assertTrue(new PreferenceHelper(activity).getString(R.string.pref_key_advertising_id).length() > 0);
    }
}
