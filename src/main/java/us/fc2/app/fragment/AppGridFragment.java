/*
 * Shows a grid of apps from a content provider, filtered by category, keyword, publisher and the
 * show-adult setting. onResume reads the filters from the arguments and calls loadPage, which
 * starts AppsRequestService with matching extras and the receiver. When the service reports
 * STATUS_FINISHED, the receiver stores the page count and startLoader (re)starts loader 0.
 * onCreateLoader builds a WHERE clause from the same fields, and onLoadFinished swaps the cursor
 * into the adapter and picks the view state. currentPage, pageCount and loading are shared with
 * LoadMoreScrollListener and PreferenceChangeListener. The views from onCreateView must exist
 * before setViewState or the loader callbacks run.
 */
package us.fc2.app.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppDetailActivity;
import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.adapter.AppCursorAdapter;
import us.fc2.app.data.AppHelper;
import us.fc2.app.data.CategoryLoader;
import us.fc2.app.model.App;
import us.fc2.app.provider.AppProvider;
import us.fc2.app.service.AppsRequestService;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.IndexedCallback;
import us.fc2.util.PreferenceHelper;

/**
 * App grid fragment
 */
public class AppGridFragment extends AttachedActivityFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener
		, AdapterView.OnItemClickListener {
	private SwipeRefreshLayout swipeRefresh;
	private GridView gridView;
	private TextView emptyView;
	private AppCursorAdapter adapter;

	/**
	 * Set from the service's "max" result (the total page count); paging stops once currentPage
	 * reaches it.
	 */
	int pageCount;
	private int sortOrder = 1;
	/**
	 * -1 means no category filter; only values above 0 filter the query and the service request.
	 */
	private long categoryId = -1;
	private long publisherId = -1;
	private String keyword = null;
	int currentPage = 1;
	private boolean showAdult;
	/**
	 * Set true by LoadMoreScrollListener while a page request is outstanding, and cleared by the
	 * receiver and by onLoadFinished, so scrolling cannot request the same page twice.
	 */
	boolean loading;

	private IndexedCallback<App> actionListener = new ShareActionListener(this);

	/**
	 * The Handler is created when the fragment is constructed, so results are delivered on that
	 * thread's looper.
	 */
	private ResultReceiver receiver = new ResultReceiver(new Handler()) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			Log.d("AppGridFragment", "+ onReceiveResult(int, Bundle)");
			// Cleared on failure as well, so a later scroll can retry.
			loading = false;
			if (AppsRequestService.STATUS_FINISHED == resultCode) {
				// A missing "max" gives 0, which stops paging, because currentPage is always at
				// least 1.
				pageCount = resultData.getInt("max", 0);
				startLoader();
			} else {
				Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new LoadMoreScrollListener(this);

	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
			= new PreferenceChangeListener(this);

	public static AppGridFragment newInstance(int sort) {
		return newInstance(sort, -1L);
	}

	public static AppGridFragment newInstance(int sort, long categoryId) {
		return newInstance(sort, categoryId, null, -1L);
	}

	public static AppGridFragment newInstance
			(int sort, long categoryId, String keyword, long publisherId) {
		AppGridFragment fragment;

		Log.d("AppGridFragment", "+ newInstance(int, long, String, long)");
		Log.v("AppGridFragment", "  Sort : " + sort);
		Log.v("AppGridFragment", "  Category ID : " + categoryId);
		Log.v("AppGridFragment", "  Keyword : " + keyword);
		Log.v("AppGridFragment", "  Publisher ID : " + publisherId);

		fragment = new AppGridFragment();
		Bundle args = new Bundle();
		args.putInt("sort", sort);

		// A categoryId of 0 is stored here, but later checks use 0 < categoryId, so 0 adds no
		// filter.
		if (0 <= categoryId) {
			args.putLong("categoryId", categoryId);
		}
		if (!TextUtils.isEmpty(keyword)) {
			args.putString("keyword", keyword);
		}
		// Only positive publisher ids are stored; onResume reads a missing key as 0, which every
		// later check treats as no publisher.
		if (0 < publisherId) {
			args.putLong("publisher", publisherId);
		}

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView
			(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("AppGridFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");

		// Read before anything loads, because showAdult feeds both the service extras and the
		// loader's WHERE clause.
		loadAdultSetting();

		View view = inflater.inflate(R.layout.fragment_app_grid, container, false);

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(
				R.color.swipe_progress_bar_1, R.color.swipe_progress_bar_2,
				R.color.swipe_progress_bar_3, R.color.swipe_progress_bar_4);

		gridView = (GridView) view.findViewById(R.id.grid_apps);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(scrollListener);

		// The adapter starts with no cursor; onLoadFinished supplies one once the loader delivers.
		adapter = new AppCursorAdapter(getActivity(), null, false);
		adapter.setListener(actionListener);
		gridView.setAdapter(adapter);

		emptyView = (TextView) view.findViewById(R.id.text_empty);

		// A new view always restarts paging from the first page.
		currentPage = 1;

		// Register preference change listener so that we can reload data when show-adult setting is changed.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Paired with the unregister call in onDestroyView, so a destroyed view gets no more
		// reloads.
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d("AppGridFragment", "+ onViewCreated(View, Bundle)");

		super.onViewCreated(view, savedInstanceState);

		Tracker tracker = AppStore.tracker;
		tracker.setScreenName("AppGridFragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onResume() {
		Log.d("AppGridFragment", "+ onResume()");
		super.onResume();

		Bundle args = getArguments();
		if (args != null) {
			// A missing "sort" reads as 0 here, although the field starts at 1.
			sortOrder = args.getInt("sort", 0);
			keyword = args.getString("keyword");
			publisherId = args.getLong("publisher");
			categoryId = args.getLong("categoryId", -1);
		}

		Log.d("AppGridFragment", "  Keyword : " + keyword);
		Log.d("AppGridFragment", "  Category ID : " + categoryId);
		Log.d("AppGridFragment", "  Publisher ID : " + publisherId);

		setViewState(1); // show refreshing state
		// This reloads whatever page currentPage holds. That is 1 after onCreateView, but it can
		// be higher if the fragment resumes after scrolling without its view being recreated.
		loadPage(currentPage);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Loader 0 is held by the activity's LoaderManager, not the fragment's, so it is destroyed
		// here along with the views it feeds.
		getActivity().getSupportLoaderManager().destroyLoader(0);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// show app detail
		Intent intent = new Intent(getActivity(), AppDetailActivity.class);
		intent.putExtra("appId", id);
		startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d("AppGridFragment", "+ onCreateLoader(int, Bundle)");

		Uri uri = AppProvider.appsUri;
		String where = "";

		// Example: categoryId 5, no keyword or publisher, adult hidden. concatenateWhere wraps
		// each side, giving "((category_id = 5) AND (sort_index != 0)) AND (is_adult != 1)".
		if (0 < categoryId) {
			where = DatabaseUtils.concatenateWhere
					("", "category_id = " + categoryId);
		}

		if (!TextUtils.isEmpty(keyword)) {
			// Escape quotes so that the keyword cannot break out of the LIKE literal.
			String escapedKeyword = keyword.replace("'", "''");
			where = DatabaseUtils.concatenateWhere(where,
					"(title LIKE '%" + escapedKeyword + "%'"
							+ " OR "
							+ "description LIKE '%" + escapedKeyword + "%'"
							+ ")"
			);
		}

		if (0 < publisherId) {
			where = DatabaseUtils.concatenateWhere(where, "publisher_id = " + publisherId);
		}

		where = DatabaseUtils.concatenateWhere
				(where, "sort_index != 0");
		if (!showAdult) {
			where = DatabaseUtils.concatenateWhere
					(where, "is_adult != 1");
		}

		Log.d("AppGridFragment", "  where : " + where);

		// The order is always ascending sort_index. sortOrder only reaches the service request,
		// not this query.
		String sortBy = "sort_index ASC";
		Log.d("AppGridFragment", "  sort by : " + sortBy);

		return new CursorLoader(getActivity()
				, uri, AppHelper.columns, where, null, sortBy);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d("AppGridFragment", "+ onLoadFinished(Loader<Cursor>, Cursor)");

		if (loader.getId() != 0) {
			Log.e("AppGridFragment", "  wrong cursor");
		} else {
			adapter.swapCursor(cursor);
			// A null or empty cursor shows the empty view instead of the grid.
			if (null != cursor && 0 != cursor.getCount()) {
				setViewState(0);
			} else {
				setViewState(2);
			}
			loading = false;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		loadPage(currentPage);
	}

	/**
	 * Each filter that is set also sets the title, and later ones overwrite earlier ones:
	 * publisher name beats keyword, which beats category name.
	 */
	final void loadPage(int page) {
		Activity activity = getActivity();
		Intent intent = new Intent(getActivity(), AppsRequestService.class);
		intent.putExtra("receiver", receiver);

		if (0 < categoryId) {
			intent.putExtra("cat", categoryId);
			activity.setTitle(CategoryLoader.getCategory(getActivity(), categoryId).getName());
		}
		if (!TextUtils.isEmpty(keyword)) {
			intent.putExtra("q", keyword); // search keyword
			activity.setTitle(keyword);
		}
		if (0 < publisherId) {
			intent.putExtra("publisher", publisherId);
			activity.setTitle(getPublisherName(publisherId));
		}

		// "ratings" is sent only when adult apps are hidden.
		if (!showAdult) {
			intent.putExtra("ratings", 1);
		}

		// With no filter set, the title comes from sortOrder: 0 gives new arrivals, and any other
		// value gives popular.
		if (0 >= categoryId && null == keyword && 0 >= publisherId) {
			if (sortOrder == 0) {
				activity.setTitle(R.string.menu_new_arrival);
			} else {
				activity.setTitle(R.string.menu_popular);
			}
		}

		intent.putExtra("sort", sortOrder);
		intent.putExtra("p", page);

		activity.startService(intent);
	}

	/**
	 * @param state {@code 0}: normal view, {@code 1}: now loading view, {@code 2}: empty view
	 */
	final void setViewState(int state) {
		// Any state other than 0, 1 or 2 changes nothing.
		switch (state) {
			case 0:
				gridView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
				break;
			case 1:
				gridView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(true);
				break;
			case 2:
				gridView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				swipeRefresh.setRefreshing(false);
				break;
		}
	}

	/**
	 * Takes the publisher column of the first app row with this publisher_id. It returns "" when
	 * the query gives no cursor or no rows, and the finally block closes the cursor even on those
	 * early returns.
	 */
	private String getPublisherName(long publisherId) {
		String name = "";

		ContentResolver resolver = getActivity().getContentResolver();
		Cursor cursor = null;
		try {
			String[] columns = new String[]{"publisher"};
			String selection = "publisher_id = " + publisherId;
			cursor = resolver.query(AppProvider.appsUri, columns, selection, null, null);
			if (null == cursor) {
				return "";
			}

			if (!cursor.moveToFirst()) {
				return "";
			}

			name = cursor.getString(cursor.getColumnIndex("publisher"));
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return name;
	}

	final void loadAdultSetting() {
		PreferenceHelper preferences = new PreferenceHelper(getActivity());
		Resources res = getResources();
		// Falls back to the resource default when the preference was never set.
		showAdult = preferences.getBoolean(R.string.pref_key_show_adult, res.getBoolean(R.bool.pref_default_show_adult));
	}

	/**
	 * Starts app loader. If loader does not exist, creates new one.
	 */
	final void startLoader() {
		Log.d("AppGridFragment", "- startLoader()");

		AppCompatActivity activity = getAttachedActivity();
		// The activity is null when a service result arrives after the fragment has detached; then
		// no loader is started.
		if (null != activity) {
			LoaderManager manager = activity.getSupportLoaderManager();
			// Loader 0 is restarted after the first call because initLoader would keep the
			// existing query. Restarting makes onCreateLoader rebuild the WHERE clause from the
			// current fields.
			if (null == manager.getLoader(0)) {
				Log.d("AppGridFragment", "  initLoader");
				manager.initLoader(0, null, this);
			} else {
				Log.d("AppGridFragment", "  restartLoader");
				manager.restartLoader(0, null, this);
			}
		}
	}
}
