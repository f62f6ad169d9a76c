/*
 * Restarts the information list's loader each time the observed content changes. The callback is
 * delivered on the Handler passed in, and selfChange is only logged.
 */
package us.fc2.app.fragment;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

class InformationChangeObserver extends ContentObserver {

    final InformationListFragment fragment;

    InformationChangeObserver(InformationListFragment instance, Handler handler) {
        super(handler);

        fragment = instance;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        Log.d("InformationListFragment", "+ onChange(boolean)");
        Log.d("InformationListFragment", "  selfChange : " + selfChange);

        fragment.startLoader();
    }
}
