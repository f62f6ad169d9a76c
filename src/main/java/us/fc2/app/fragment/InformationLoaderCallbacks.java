/*
 * Feeds InformationListFragment's cursor adapter from the provider's information rows, newest
 * create_date first, and sets the fragment's view state from the row count.
 */
package us.fc2.app.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import us.fc2.app.provider.AppProvider;

class InformationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final InformationListFragment fragment;

    InformationLoaderCallbacks(InformationListFragment instance) {
        fragment = instance;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg) {
        Uri uri = AppProvider.informationsUri;
        return new CursorLoader(fragment.getActivity(), uri,
                InformationListFragment.PROJECTION,
                null, null, "create_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        handleLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null takes the old cursor away from the adapter when the loader resets.
        fragment.cursorAdapter.swapCursor(null);
    }

    /**
     * Only loader id 3 is accepted; a cursor from any other loader is dropped without being
     * swapped in. A null or empty cursor gives state 2 and any rows give state 0. loadingMore is
     * cleared only for the accepted loader.
     */
    public void handleLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d("InformationListFragment", "+ onLoadFinished(Loader<Cursor>, Cursor)");

        int id = loader.getId();
        if (id != 3) {
            Log.e("InformationListFragment", "  wrong cursor");
            return;
        }

        fragment.cursorAdapter.swapCursor(cursor);

        if (cursor != null && cursor.getCount() != 0) {
            fragment.setViewState(0);
        } else {
            fragment.setViewState(2);
        }
        fragment.loadingMore = false;
    }
}
