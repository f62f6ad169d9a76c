/*
 * Shows the comments for one app, newest first, from the local provider, and gets pages from the
 * server through CommentRequestService. onViewCreated asks the service for the current page and
 * passes along a ResultReceiver that holds this fragment. startLoader runs cursor loader 2,
 * filtered by the app ID: it creates the loader the first time and restarts it after that. When a
 * load returns no rows, onLoadFinished asks for the same page again; otherwise it shows the rows.
 * Paging state is kept in package-visible fields, which the receiver and scroll listener, both
 * given this fragment, can reach.
 */
package us.fc2.app.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.adapter.CommentCursorAdapter;
import us.fc2.app.provider.AppProvider;
import us.fc2.app.service.CommentRequestService;
import us.fc2.util.AttachedActivityFragment;

public class CommentListFragment extends AttachedActivityFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] COMMENT_PROJECTION = new String[]{
            "app_id",
            "comment",
            "_id",
            "created_at",
            "fc2_id",
            "rate",
            "is_developer_comment",
            "nick_name"
    };

    ProgressBar progressBar;
    private CommentCursorAdapter adapter;
    boolean loading;
    int commentCount;
    /**
     * Starts at 1. This value is sent as the "p" extra on the service request.
     */
    int page = 1;
    int maxPage;
    private long appId;
    /**
     * Handler() binds to the thread that builds the fragment, so the receiver's results are posted
     * there.
     */
    private ResultReceiver receiver = new AppResultReceiver(this, new Handler());
    private AbsListView.OnScrollListener scrollListener = new CommentScrollListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CommentListFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");

        // Setup views.
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_category);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Set adapter to list view.
        adapter = new CommentCursorAdapter(getActivity(), null, false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        // Read before onViewCreated, which needs it for the first request. The arguments must
        // exist, or this call throws.
        appId = getArguments().getLong("appId");

        // Show toolbar title.
        getActivity().setTitle(R.string.review);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This only starts the server request; the loader is started separately through
        // startLoader.
        requestComments(page);

        // Send screen name to GAnalytics-server.
        Tracker tracker = AppStore.tracker;
        tracker.setScreenName("CommentListFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loader 2 is created only through startLoader. Destroying it here stops results from
        // reaching a fragment whose views are gone.
        getActivity().getSupportLoaderManager().destroyLoader(2);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("CommentListFragment", "+ onCreateLoader(int, Bundle)");

        progressBar.setVisibility(View.VISIBLE);
        Uri uri = AppProvider.commentsUri;
        // appId is a long, so the clause is purely numeric, for example "app_id = 42".
        String where = "app_id = " + appId;
        String order = "created_at DESC";
        return new CursorLoader(
                getActivity(), uri,
                COMMENT_PROJECTION, where, null, order);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("CommentListFragment", "+ onLoadFinished(Loader<Cursor>, Cursor)");

        if (loader.getId() == 2) {
            // An empty result leaves the adapter's current cursor in place and asks the service
            // for the current page again.
            if (data.getCount() == 0) {
                Log.d("CommentListFragment", "  get comments from server");
                requestComments(page);
            } else {
                Log.d("CommentListFragment", "  swap cursor");
                progressBar.setVisibility(View.INVISIBLE);
                adapter.swapCursor(data);
            }

            // The flag is reset when any load with id 2 finishes, whether or not rows were shown.
            loading = false;
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }


    final void requestComments(int page) {
        // Without an activity there is no context to start the service from, so the request is
        // dropped.
        if (getActivity() != null) {
            // Start service.
            Intent intent = new Intent(getActivity(), CommentRequestService.class);
            intent.putExtra("receiver", receiver);
            intent.putExtra("app_id", appId);
            intent.putExtra("p", page);
            getActivity().startService(intent);
        }
    }


    final void startLoader() {
        Log.d("CommentListFragment", "- startLoader()");

        AppCompatActivity activity = getAttachedActivity();
        if (activity != null) {
            LoaderManager manager = activity.getSupportLoaderManager();

            // initLoader would return an existing loader's cached result without querying again.
            // Once loader 2 exists, restartLoader is used so the query runs against the new rows.
            Loader<Cursor> loader = manager.getLoader(2);
            if (loader == null) {
                Log.d("CommentListFragment", "  initLoader");
                manager.initLoader(2, null, this);
            } else {
                Log.d("CommentListFragment", "  restartLoader");
                manager.restartLoader(2, null, this);
            }
        }
    }

}
