/*
 * Watches the categories URI for a CategoryListFragment and, on each change, starts loader 1 with
 * that fragment as callbacks, provided the fragment is still attached.
 */
package us.fc2.app.fragment;

import android.database.ContentObserver;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

class CategoryChangeObserver extends ContentObserver {

    final CategoryListFragment fragment;

    CategoryChangeObserver(CategoryListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        AppCompatActivity activity = fragment.getAttachedActivity();
        if (activity != null) {
            // initLoader reuses a loader already registered under id 1; a new one is created only
            // if none exists.
            activity.getSupportLoaderManager().initLoader(1, null, fragment);
        }
    }

}
