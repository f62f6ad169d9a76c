/*
 * Shows the user's apps in a paged grid with pull-to-refresh. loadPage posts pages of ten through
 * the shared Volley queue. AppListResponseListener and GridErrorListener handle the results, and
 * GridScrollListener asks for the next page when the end of the grid comes into view. gridAdapter,
 * currentPage, totalPages and loading are the state those helpers share, and showState switches
 * among the content, loading and empty views. A tap opens AppDetailActivity for the item's id, and
 * the share action goes through AppShareListener.
 */
package us.fc2.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.analytics.HitBuilders;

import us.fc2.app.AppDetailActivity;
import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.adapter.AppAdapter;
import us.fc2.app.model.App;
import us.fc2.app.model.AppsRequest;
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.IndexedCallback;

public class MyAppGridFragment extends AttachedActivityFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    AppAdapter gridAdapter;
    /**
     * Starts at 1 and is overwritten from each reply's pagination.
     */
    int currentPage = 1;
    /**
     * Stays 0 until the first reply, so scroll paging is blocked before then.
     */
    int totalPages;
    /**
     * True while a scroll-triggered page is pending. GridScrollListener sets it and both result
     * listeners clear it; the first load and refreshes do not set it.
     */
    boolean loading;

    private SwipeRefreshLayout swipeRefresh;
    private GridView gridView;
    private TextView emptyView;

    private Response.Listener<String> responseListener
            = new AppListResponseListener(this);

    private Response.ErrorListener errorListener
            = new GridErrorListener(this);

    private IndexedCallback<App> itemListener
            = new AppShareListener(this);

    private AbsListView.OnScrollListener scrollListener = new GridScrollListener(this);

    public static MyAppGridFragment newInstance() {
        return new MyAppGridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("MyAppGridFragment", "+ onCreateView(LayoutInflater, ViewGroup, " +
                "Bundle)");

        View view = inflater.inflate(R.layout.fragment_app_grid, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                R.color.swipe_progress_bar_1, R.color.swipe_progress_bar_2,
                R.color.swipe_progress_bar_3, R.color.swipe_progress_bar_4);

        gridView = (GridView) view.findViewById(R.id.grid_apps);
        gridView.setOnItemClickListener(this);

        gridAdapter = new AppAdapter(getActivity());
        gridAdapter.setListener(itemListener);
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(scrollListener);

        emptyView = (TextView) view.findViewById(R.id.text_empty);

        getActivity().setTitle(R.string.menu_my_app);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("MyAppGridFragment", "+ onViewCreated(View, Bundle)");

        super.onViewCreated(view, savedInstanceState);

        // The spinner starts first, and the reply listener later replaces state 1.
        showState(1);
        loadPage(1);

        AppStore.tracker.setScreenName("MyAppGridFragment");
        AppStore.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), AppDetailActivity.class);
        // The adapter's item id is passed as appId, not the grid position.
        intent.putExtra("appId", id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The adapter is cleared first, so after a refresh page 1 is the only content and an empty
        // reply shows the empty view.
        gridAdapter.clear();
        loadPage(1);
    }

    /**
     * Adds m=myapps, p and count=10 to the API base URI; for example, loadPage(2) sends
     * p=2&count=10.
     */
    final void loadPage(int pageIndex) {
        Uri.Builder builder = AppStore.getApiUri().buildUpon();
        builder.appendQueryParameter("m", "myapps");
        builder.appendQueryParameter("p", String.valueOf(pageIndex));
        builder.appendQueryParameter("count", String.valueOf(10));
        String str = builder.build().toString();

        Log.d("MyAppGridFragment", "  request : " + str);

        AppsRequest request = new AppsRequest(Request.Method.POST, str,
                responseListener, errorListener, getActivity());
        request.addUserInfo();
        AppStore.requestQueue.add(request);
    }

    /**
     * 0 shows the grid and stops the refresh spinner, 1 shows the grid with the spinner running,
     * and 2 hides the grid and shows the empty text; other values change nothing. The views are
     * assigned in onCreateView, so this must not run before it.
     */
    final void showState(int state) {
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
            default:
                break;
        }
    }

    /**
     * The message has an empty title and a Close button that only dismisses the dialog.
     */
    final void showMessageDialog(int resId) {
        AlertDialogFragment dialog = AlertDialogFragment.create(
                "", getString(resId), 0);
        dialog.setPositiveButton(R.string.close, new CloseDialogListener(this));
        dialog.show(getChildFragmentManager(), "");
    }


}
