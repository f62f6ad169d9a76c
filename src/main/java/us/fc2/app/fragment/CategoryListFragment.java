/*
 * Shows the category list from the local content provider and keeps it fresh. onViewCreated starts
 * cursor loader 1 over the categories URI and registers a CategoryChangeObserver that starts the
 * same loader id again when the data changes; onDestroyView undoes both. When a load returns no
 * rows, or the stored last-update time is more than a day old, onLoadFinished starts
 * CategoryRequestService instead of showing the rows. Tapping a row puts an AppGridFragment for
 * that row's ID in the content frame and adds the change to the back stack.
 */
package us.fc2.app.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.adapter.CategoryCursorAdapter;
import us.fc2.app.provider.AppProvider;
import us.fc2.app.service.CategoryRequestService;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.PreferenceHelper;

public class CategoryListFragment extends AttachedActivityFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * The _ID column is required because the cursor adapter and onItemClick both rely on the row
     * ID.
     */
    private static final String[] CATEGORY_PROJECTION = new String[]{
            BaseColumns._ID,
            "category_name",
            "is_adult"
    };

    private ProgressBar progressBar;
    private CategoryCursorAdapter adapter;
    /**
     * Handler() binds to the looper of the thread that builds the fragment, so the observer's
     * callbacks run on that thread.
     */
    private ContentObserver observer = new CategoryChangeObserver(this, new Handler());

    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CategoryListFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");

        // Setup views.
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_category);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Set adapter to list view.
        adapter = new CategoryCursorAdapter(getActivity(), null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Show toolbar title.
        getActivity().setTitle(R.string.menu_category);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = getAttachedActivity();

        // Start loader in activity.
        activity.getSupportLoaderManager().initLoader(1, null, this);

        activity.getContentResolver()
                .registerContentObserver(AppProvider.categoriesUri, true, observer);

        // Send screen name to GAnalytics-server.
        Tracker tracker = AppStore.tracker;
        tracker.setScreenName("CategoryListFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().getSupportLoaderManager().destroyLoader(1);
        getActivity().getContentResolver().unregisterContentObserver(observer);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("CategoryListFragment", "+ onCreateLoader(int, Bundle)");

        // The bar stays visible until onLoadFinished swaps in rows. When onLoadFinished starts the
        // service instead, the bar is left showing.
        progressBar.setVisibility(View.VISIBLE);
        Uri uri = AppProvider.categoriesUri;
        String order = "category_name ASC";
        return new CursorLoader(
                getActivity(), uri,
                CATEGORY_PROJECTION, null, null, order);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("CategoryListFragment", "+ onLoadFinished(Loader<Cursor>, Cursor)");

        if (loader.getId() == 1) {
            // A load can finish after the fragment has left its activity. The preference lookup
            // needs a context, so such a result is ignored.
            if (getActivity() != null) {
                PreferenceHelper helper = new PreferenceHelper(getActivity());
                long lastUpdate = helper.getLong(R.string.pref_key_category_last_update, 0L);
                long now = System.currentTimeMillis();
                long threshold = DateUtils.DAY_IN_MILLIS;
                long diff = now - lastUpdate;

                // Example: with no stored time, lastUpdate is 0, so diff is the whole current
                // epoch time, far above one day, and the server is asked even if rows exist. With
                // a time saved one hour ago, diff is below a day and non-empty rows are shown.
                if (data.getCount() == 0 || (threshold < diff)) {
                    Log.d("CategoryListFragment", "  get categories from server");
                    requestCategories();
                } else {
                    Log.d("CategoryListFragment", "  swap cursor");
                    progressBar.setVisibility(View.INVISIBLE);
                    // Only this branch swaps in the cursor. When a request is made, the adapter
                    // keeps whatever it showed before.
                    adapter.swapCursor(data);
                }
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Because the adapter is a cursor adapter, id is the _ID of the clicked row; it is passed
        // as the second argument.
        AppGridFragment fragment = AppGridFragment.newInstance(0, id, null, -1L);
        // Adding the change to the back stack lets the back button return to this list.
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_frame, fragment, AppGridFragment.class.getCanonicalName()).commit();
    }


    private void requestCategories() {
        FragmentActivity activity = getActivity();
        // Without an activity there is no context to start the service from, so the request is
        // skipped.
        if (activity != null) {
            // Start service.
            Intent intent = new Intent(activity, CategoryRequestService.class);
            getActivity().startService(intent);
        }
    }
}
