/*
 * Shows information messages stored in the app's content provider in a grid, with pull-to-refresh
 * and paging on scroll. Pages are fetched by InformationRequestService, which is started with a
 * page number and a ResultReceiver. The receiver records the page count, starts or restarts the
 * cursor loader and clears the loading flags. The loader, driven by InformationLoaderCallbacks,
 * feeds cursorAdapter, and a ContentObserver watches the informations URI while the view exists.
 * currentPage, maxPage and loadingMore are shared with InformationScrollListener and
 * RefreshListener, which move currentPage and request pages through requestInfoPage.
 */
package us.fc2.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.adapter.InformationCursorAdapter;
import us.fc2.app.provider.AppProvider;
import us.fc2.app.service.InformationRequestService;
import us.fc2.util.AttachedActivityFragment;

/**
 * インフォメーションリストを表示するフラグメント
 */
public class InformationListFragment extends AttachedActivityFragment {

    //region# Constants Definitions
    final static String[] PROJECTION = {
            "_id",
            "create_date",
            "read_date",
            "message",
            "url"
    };

    /**
     * Used by startLoader with the activity's loader manager, so it must not clash with other
     * loader ids in that activity.
     */
    private static final int INFO_LOADER_ID = 3;
    //endregion

    //region# Fields

    InformationCursorAdapter cursorAdapter;

    /** リストの最大ページ数 */
    int maxPage;

    /** 追加ページ読み込み中であることを表すフラグ(レスポンス待ちで多重取得しないためのもの) */
    boolean loadingMore;

    /** 現在のページインデックス */
    int currentPage = 1;

    //----------------------------------------------------------------------
    // View Cache
    //----------------------------------------------------------------------
    private SwipeRefreshLayout refreshLayout;

    /**
     * View references cached in onCreateView; setViewState uses them, so it must not run before
     * the view is created.
     */
    private GridView gridView;

    private TextView emptyText;
    //endregion

    //region# Listeners

    /** [Swipe Refresh] OnRefreshListener */
    private SwipeRefreshLayout.OnRefreshListener refreshListener
            = new RefreshListener(this);

    /**
     * Marks a tapped row read and opens its url.
     */
    private AdapterView.OnItemClickListener itemClickListener
            = new InformationItemClickListener(this);

    /** グリッド向け OnScrollListener 実装 */
    private AbsListView.OnScrollListener scrollListener
            = new InformationScrollListener(this);

    /** ResultReceiver 実装 */
    private ResultReceiver resultReceiver
            = new ResultReceiver(new Handler()) {
        // Runs on the Handler created with this fragment, so the view updates below happen on that
        // thread.
        @Override
        protected void onReceiveResult(int resultCode, Bundle result) {
            // Code 1 means the page arrived. It records the page count from "max", reloads the
            // cursor and allows more paging. Any other code hides the spinner and steps
            // currentPage back, never below 1.
            switch (resultCode) {
                case 1:
                    // A missing "max" gives 0, and then currentPage < maxPage never holds, so no
                    // further pages are requested.
                    maxPage = result.getInt("max", 0);
                    startLoader();
                    setViewState(0);
                    loadingMore = false;
                    break;
                default:
                    setViewState(0);
                    if (currentPage > 1) {
                        currentPage -= 1;
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only watches while a
     * view exists.
     */
    private ContentObserver contentObserver
            = new InformationChangeObserver(this, new Handler());
    //endregion

    //region# Loader Settings
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks
            = new InformationLoaderCallbacks(this);
    //endregion

    /**
     * newInstance
     *
     * @return InformationListFragmentのインスタンス
     */
    public static InformationListFragment newInstance() {
        // No arguments are needed; onViewCreated requests currentPage, which starts at 1.
        return new InformationListFragment();
    }

    //region# Override Methods

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("InformationListFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        // グリッドのレイアウトを展開
        View rootView = inflater.inflate(
                R.layout.fragment_information_list, container, false);

        // Find Views
        refreshLayout
                = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_refresh_widget);

        // Setting SwipeRefreshLayout
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(
                R.color.swipe_progress_bar_1,
                R.color.swipe_progress_bar_2,
                R.color.swipe_progress_bar_3,
                R.color.swipe_progress_bar_4
        );

        gridView = (GridView) rootView.findViewById(R.id.grid_info);
        gridView.setOnItemClickListener(itemClickListener);
        // Starts with no cursor and receives one when startLoader runs; false turns off the
        // adapter's own requery.
        cursorAdapter = new InformationCursorAdapter(getActivity(), null, false);
        gridView.setAdapter(cursorAdapter);
        // Scrolling to the last item requests the next page through InformationScrollListener.
        gridView.setOnScrollListener(scrollListener);

        this.emptyText = (TextView) rootView.findViewById(R.id.text_empty);
        // The activity title is set again on every view creation.
        getActivity().setTitle(R.string.menu_information);

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("InformationListFragment", "+ onViewCreated(View, Bundle)");
        super.onViewCreated(view, savedInstanceState);

        //----------------------------------------------------------------------
        // GoogleAnalyticsにスクリーンタイトルを送信する
        //----------------------------------------------------------------------
        Tracker t = AppStore.tracker;
        t.setScreenName("InformationListFragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        //----------------------------------------------------------------------
        // Resume時にデータベースが変更された際に画面が自動更新されるようにする為に
        // リスナーをセットする
        //----------------------------------------------------------------------
        getAttachedActivity().getContentResolver()
                .registerContentObserver(AppProvider.informationsUri,
                        true, contentObserver);

        //----------------------------------------------------------------------
        // 初期ページ(1p)のデータをリクエストする
        //----------------------------------------------------------------------
        setViewState(1);
        // The spinner is shown first, and the ResultReceiver hides it whatever result code
        // arrives. currentPage is reused, so a recreated view asks for the page it had reached.
        requestInfoPage(currentPage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader belongs to the activity's loader manager, not the fragment's, so it outlives
        // this view unless destroyed here.
        getActivity().getSupportLoaderManager().destroyLoader(INFO_LOADER_ID);
        getActivity()
                .getContentResolver()
                .unregisterContentObserver(contentObserver);
    }

    //endregion

    //region# Non-Public Methods

    /**
     * インフォメーションのリストをDatabaseに追加する為に指定されたページをリクエストする
     *
     * @param page ページインデックス(1始まり)
     */
    final void requestInfoPage(int page) {
        final Activity activity = getActivity();

        //----------------------------------------------------------------------
        // InformationをDatabaseに追加する為のServiceを開始する
        //----------------------------------------------------------------------
        Intent service = new Intent(getActivity(),
                InformationRequestService.class);
        service.putExtra("receiver", resultReceiver);
        service.putExtra("p", page);
        // The page goes out as extra "p" and the receiver as "receiver", through which the result
        // returns to onReceiveResult.
        activity.startService(service);
    }

    final void startLoader() {
        Log.d("InformationListFragment", "- startLoader()");

        // アクティビティを保っていない場合はLoaderの利用を中止する。
        final AppCompatActivity activity = getAttachedActivity();
        // Called from the receiver, which can fire after the fragment has left its activity; then
        // no loader is started.
        if (activity == null) {
            return;
        }
        //----------------------------------------------------------------------
        // Loader
        //----------------------------------------------------------------------
        LoaderManager manager = activity.getSupportLoaderManager();
        Loader<Cursor> loader = manager.getLoader(INFO_LOADER_ID);
        // initLoader runs the first time; later calls use restartLoader so the cursor is queried
        // again and includes the newly stored page.
        if (loader == null) {
            Log.d("InformationListFragment", "  initLoader");
            manager.initLoader(INFO_LOADER_ID, null, loaderCallbacks);
        } else {
            Log.d("InformationListFragment", "  restartLoader");
            manager.restartLoader(INFO_LOADER_ID, null, loaderCallbacks);
        }
    }

    /**
     * State 0 shows the list, 1 shows the list with the refresh spinner, 2 shows only the empty
     * text, and other values do nothing; it relies on the views cached in onCreateView.
     */
    final void setViewState(int state) {
        switch (state) {
            case 0:
                // Display GridView
                gridView.setVisibility(View.VISIBLE);
                // Hide Empty View
                emptyText.setVisibility(View.GONE);
                // Hide progress bar
                refreshLayout.setRefreshing(false);
                break;
            case 1:
                // Display GridView
                gridView.setVisibility(View.VISIBLE);
                // Hide Empty View
                emptyText.setVisibility(View.GONE);
                // Display progress bar
                refreshLayout.setRefreshing(true);
                break;
            case 2:
                // Hide GridView
                gridView.setVisibility(View.GONE);
                // Display Empty View
                emptyText.setVisibility(View.VISIBLE);
                // Hide progress bar
                refreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }
    //endregion
}
