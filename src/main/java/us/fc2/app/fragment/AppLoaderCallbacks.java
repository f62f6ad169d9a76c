/*
 * Loads the apps of one category from AppProvider, sorted by priority, highest first, into the
 * grid fragment's adapter. OfficialAppGridFragment.startLoader creates or restarts this loader.
 * When a load finishes, the grid switches to its normal or empty state, and any package name given
 * in the fragment's arguments is opened once. On reset, the adapter's cursor is cleared so the
 * grid no longer reads from a released cursor.
 */
package us.fc2.app.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import us.fc2.app.data.AppHelper;
import us.fc2.app.provider.AppProvider;

class AppLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
{
    final OfficialAppGridFragment fragment;

    AppLoaderCallbacks(OfficialAppGridFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        handleCursor(loader, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri uri = AppProvider.appsUri;
        // Rows are limited to this single category id, fixed in the query text.
        String selection = "category_id = 4034";
        return new CursorLoader(fragment.getActivity(), uri, AppHelper.columns, selection, null,
                "priority DESC");
    }


    public void handleCursor(Loader<Cursor> loader, Cursor data)
    {
        Log.d(OfficialAppGridFragment.TAG, "+ onLoadFinished(Loader<Cursor>, Cursor)");
        // Only results for the fragment's LOADER_ID update the grid; anything else is logged and
        // ignored.
        if (loader.getId() != OfficialAppGridFragment.LOADER_ID)
        {
            Log.e(OfficialAppGridFragment.TAG, "  wrong cursor");
        }
        else
        {
            fragment.adapter.swapCursor(data);
            // A null cursor and a cursor with zero rows both lead to the empty state.
            if (data == null || data.getCount() == 0)
            {
                fragment.showState(OfficialAppGridFragment.STATE_EMPTY);
            }
            else
            {
                fragment.showState(OfficialAppGridFragment.STATE_NORMAL);
            }

            Bundle args = fragment.getArguments();
            if (args != null && args.containsKey(OfficialAppGridFragment.ARG_KEY_PACKAGE_NAME))
            {
                String packageName = args.getString(OfficialAppGridFragment.ARG_KEY_PACKAGE_NAME);
                fragment.openAppByPackage(packageName);
                // The key is removed after use, so later reloads from onResume or a refresh do not
                // open the same app again.
                args.remove(OfficialAppGridFragment.ARG_KEY_PACKAGE_NAME);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // The adapter drops its cursor when the loader is reset.
        fragment.adapter.swapCursor(null);
    }
}
