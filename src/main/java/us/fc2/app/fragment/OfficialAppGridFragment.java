/*
 * Shows the official apps as a grid and keeps it up to date. onResume and pull-to-refresh both
 * start OfficialAppRequestService with a ResultReceiver. When the service reports success or no
 * update, the receiver starts the cursor loader; any other result shows the empty state.
 * AppLoaderCallbacks then fills the adapter and sets the view state. Tapping an item launches the
 * app, opens its Play page, installs a downloaded APK, or asks to download it. The confirmed
 * download is queued with DownloadManager. Analytics screen views and events go through
 * AppStore.tracker.
 */
package us.fc2.app.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.adapter.OfficialAppCursorAdapter;
import us.fc2.app.data.AppHelper;
import us.fc2.app.model.App;
import us.fc2.app.service.OfficialAppRequestService;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.IndexedCallback;

public class OfficialAppGridFragment extends AttachedActivityFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener
{
    /**
     * Used as the log tag, the analytics screen name and the analytics event category.
     */
    static final String TAG = "OfficialAppGridFragment";
    /**
     * Bundle key for a package name to open once the list has loaded; AppLoaderCallbacks removes
     * it after use.
     */
    static final String ARG_KEY_PACKAGE_NAME = "packageName";
    static final int LOADER_ID = 4;

    /**
     * Package-private so AppLoaderCallbacks can swap cursors. It stays null until onCreateView
     * runs.
     */
    OfficialAppCursorAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private GridView gridView;
    private TextView emptyView;

    private IndexedCallback<App> itemActionListener = new AppActionListener(this);

    /**
     * The Handler is created when the fragment is built, so results are delivered on the looper of
     * that thread.
     */
    private ResultReceiver receiver = new ResultReceiver(new Handler())
    {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            Log.d(TAG, "+ onReceiveResult(int, Bundle)");
            if (resultCode == OfficialAppRequestService.RESULT_SUCCESS ||
                    resultCode == OfficialAppRequestService.RESULT_NO_UPDATE)
            {
                startLoader();
            }
            else
            {
                showState(STATE_EMPTY);
            }
        }
    };
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new AppLoaderCallbacks(this);

    /**
     * Creates the fragment without a package name, so no app is opened after loading.
     */
    public static OfficialAppGridFragment newInstance()
    {
        return newInstance(null);
    }

    /**
     * A null or empty package name leaves the fragment with no arguments Bundle at all.
     */
    public static OfficialAppGridFragment newInstance(String packageName)
    {
        Log.d(TAG, "+ newInstance(String)");
        OfficialAppGridFragment fragment = new OfficialAppGridFragment();
        if (!TextUtils.isEmpty(packageName))
        {
            Log.d(TAG, "  has package name : " + packageName);
            Bundle args = new Bundle();
            args.putString(ARG_KEY_PACKAGE_NAME, packageName);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        Log.d(TAG, "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        View rootView = layoutInflater.inflate(R.layout.fragment_app_grid, viewGroup, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.swipe_progress_bar_1, R.color.swipe_progress_bar_2,
                R.color.swipe_progress_bar_3, R.color.swipe_progress_bar_4);

        gridView = (GridView) rootView.findViewById(R.id.grid_apps);
        gridView.setOnItemClickListener(this);

        // The adapter starts with no cursor; the loader supplies one after the service replies.
        adapter = new OfficialAppCursorAdapter(getActivity(), null, false);
        adapter.setListener(itemActionListener);
        gridView.setAdapter(adapter);

        emptyView = (TextView) rootView.findViewById(R.id.text_empty);

        getActivity().setTitle(R.string.menu_official);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d(TAG, "+ onViewCreated(View, Bundle)");
        super.onViewCreated(view, savedInstanceState);

        Tracker t = AppStore.tracker;
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume shows the loading spinner and asks the service again, so the list is
        // refreshed whenever the fragment comes back to the front.
        showState(STATE_LOADING);
        loadApps();
    }

    /**
     * The id is the row id of the tapped item, used to look up the App. Advertising apps always go
     * to Google Play. An app that is installed (local version code above zero) and has no update
     * is launched. Otherwise a Play URL opens the store, and without one a downloaded APK is
     * installed or the download dialog is shown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        App app = AppHelper.getAppById(getActivity(), id);
        if (app == null) return;
        if (app.isAdvertisingApp())
        {
            // The campaign carries this app's own version name, or "unknown" when it can't be
            // read.
            String referrer = "utm_source=us.fc2.app&utm_medium=referral&utm_campaign=version_" + getAppVersion();
            AppHelper.openGooglePlayPage(getActivity(), app, referrer);
            trackEvent(TAG, "Link to Ad", app.getPackageName());
        }
        else
        {
            if (app.getLocalVersionCode() > 0 && !app.hasUpdate())
            {
                // The app is not launched when it is this app itself, but the launch event is
                // still tracked.
                if (!getActivity().getPackageName().equals(app.getPackageName()))
                {
                    AppHelper.launchApp(getActivity(), app);
                }
                trackEvent(TAG, "Launch App", app.getPackageName());
            }
            else if (!TextUtils.isEmpty(app.getGooglePlayUrl()))
            {
                String referrer = "utm_source=us.fc2.app&utm_medium=referral&utm_campaign=version_" + getAppVersion();
                AppHelper.openGooglePlayPage(getActivity(), app, referrer);
                trackEvent(TAG, "Link to Google Play", app.getPackageName());
            }
            else
            {
                if (AppHelper.isApkDownloaded(app))
                {
                    AppHelper.openDownloadedApk(getActivity(), app);
                    trackEvent(TAG, "Install from Local APK", app.getPackageName());
                }
                else
                {
                    showDownloadDialog(app);
                    trackEvent(TAG, "Do download", app.getPackageName());
                }
            }
        }
    }

    /**
     * Sends the same service request as onResume but does not change the view state, since the
     * swipe gesture already shows the spinner.
     */
    @Override
    public void onRefresh()
    {
        loadApps();
    }

    /**
     * The receiver goes in as an extra, so the service can report its result back to this
     * fragment.
     */
    private void loadApps()
    {
        Intent request = new Intent(getActivity(), OfficialAppRequestService.class);
        request.putExtra("receiver", receiver);
        getActivity().startService(request);
    }

    /**
     * Returns without effect when no activity is attached. If a loader with LOADER_ID already
     * exists it is restarted, so the query runs again; otherwise it is created.
     */
    final void startLoader()
    {
        Log.d(TAG, "- startLoader()");
        final AppCompatActivity activity = getAttachedActivity();
        if (activity == null) return;

        LoaderManager manager = activity.getSupportLoaderManager();

        Loader<Cursor> loader = manager.getLoader(LOADER_ID);

        if (loader == null)
        {
            Log.d(TAG, "  initLoader");
            manager.initLoader(LOADER_ID, null, loaderCallbacks);
        }
        else
        {
            Log.d(TAG, "  restartLoader");
            manager.restartLoader(LOADER_ID, null, loaderCallbacks);
        }
    }

    /**
     * A null app or an empty download URL only shows the failure toast. Otherwise the APK is
     * queued with DownloadManager into the public Downloads directory.
     */
    void startDownload(App app)
    {
        if (app == null)
        {
            Toast.makeText(getActivity(), R.string.error_download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        String urlString = app.getDownloadUrl();
        if (TextUtils.isEmpty(urlString))
        {
            Toast.makeText(getActivity(), R.string.error_download_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(getActivity(), R.string.download_start, Toast.LENGTH_SHORT).show();

        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        // Installed apps get dl_type=update added to the URL's query, for example ".../a.apk"
        // becomes ".../a.apk?dl_type=update".
        if (app.isInstalled())
        {
            builder.appendQueryParameter("dl_type", "update");
        }
        Uri url = builder.build();
        Log.d(TAG, "download url : " + url.toString());
        DownloadManager.Request request = new DownloadManager.Request(url);

        // With package "pkg" and version name "1.2", the saved file is "pkg_v1.2.apk".
        String baseFileName = app.getPackageName() + "_v" + app.getVersionName();
        File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // The directory is created only when it is missing. If creation fails, the failure toast
        // is shown and nothing is queued.
        if (!targetDir.exists() && !targetDir.mkdirs())
        {
            Toast.makeText(getActivity(), R.string.error_download_fail, Toast.LENGTH_SHORT).show();
        }
        else
        {
            String subpath = Environment.DIRECTORY_DOWNLOADS;
            String fileName = baseFileName + ".apk";
            request.setDestinationInExternalPublicDir(subpath, fileName);
            request.setTitle(app.getTitle());
            // Downloads may use mobile data as well as Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setMimeType("application/vnd.android.package-archive");
            request.setVisibleInDownloadsUi(true);

            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            try
            {
                dm.enqueue(request);
            }
            catch (Exception e)
            {
                Toast.makeText(getActivity(), R.string.error_download_fail, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                // If queuing fails, the same URL is opened with an ACTION_VIEW intent as a
                // fallback.
                startActivity(new Intent(Intent.ACTION_VIEW, url));
            }
        }
    }

    /**
     * Returns "unknown" when detached from an activity or when the package lookup throws
     * NameNotFoundException.
     */
    private String getAppVersion()
    {
        final Context c = getActivity();
        if (c == null)
        {
            return "unknown";
        }
        final PackageManager packageManager = c.getPackageManager();
        String version = "unknown";
        try
        {
            PackageInfo info = packageManager.getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The title reads "update" when the app has an update and "download" otherwise. The confirm
     * button leads through ConfirmClickListener to startDownload.
     */
    private void showDownloadDialog(App app)
    {
        String title;
        if (app.hasUpdate())
        {
            title = getString(R.string.update);
        }
        else
        {
            title = getString(R.string.download);
        }

        String message = String.format(getString(R.string.info_download_confirm), app.getTitle());

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.start, new ConfirmClickListener(this, app))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                .create();
        dialog.setOwnerActivity(getActivity());
        dialog.show();
    }

    /**
     * Called by AppLoaderCallbacks after a load for the package named in the arguments. Unlike
     * onItemClick it ignores install state: with no Play URL it shows the download dialog,
     * otherwise it opens the Play page. An unknown package is only logged.
     */
    void openAppByPackage(String packageName)
    {
        App app = AppHelper.getAppByPackageName(getActivity(), packageName);
        if (app == null)
        {
            Log.d(TAG, "  app is null : " + packageName);
            return;
        }
        if (TextUtils.isEmpty(app.getGooglePlayUrl()))
        {
            showDownloadDialog(app);
        }
        else
        {
            String referrer = "utm_source=us.fc2.app&utm_medium=referral&utm_campaign=version_" + getAppVersion();
            AppHelper.openGooglePlayPage(getActivity(), app, referrer);
        }
    }

    /**
     * Sends one analytics event; every caller passes TAG as the category and the package name as
     * the label.
     */
    private void trackEvent(String category, String action, String label)
    {
        Tracker t = AppStore.tracker;
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Values accepted by showState; any other value changes nothing.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_EMPTY = 2;

    /**
     * Needs the views from onCreateView, since they are null before then. The refresh spinner is
     * shown only in the loading state, and the empty text replaces the grid only in the empty
     * state.
     */
    void showState(int state)
    {
        switch (state)
        {
            case STATE_NORMAL:
                gridView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                break;
            case STATE_LOADING:
                gridView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(true);
                break;
            case STATE_EMPTY:
                gridView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                break;
        }
    }
}
