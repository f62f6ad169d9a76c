/*
 * Forwards each navigation drawer item selection to the activity's options-menu handler, so drawer
 * and options items share one handler and its result.
 */
package us.fc2.app;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    final MainActivity activity;

    NavigationItemListener(MainActivity activity) {
        this.activity = activity;

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return activity.onOptionsItemSelected(item);
    }
}
