/*
 * Drives endless scrolling for the app grid. When the last item comes into view and no page
 * request is pending, it asks for the next page, shows the spinner and marks the fragment as
 * loading.
 */
package us.fc2.app.fragment;

import android.util.Log;
import android.widget.AbsListView;

class GridScrollListener implements AbsListView.OnScrollListener {

    final MyAppGridFragment fragment;

    GridScrollListener(MyAppGridFragment instance) {
        fragment = instance;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItems) {

        if (totalItems == 0) {
            return;
        }

        // For example, with 20 items, a first visible item of 14 and 6 visible items reaches the
        // end; 14 with 5 visible does not.
        if (totalItems != firstVisibleItem + visibleItemCount) {
            return; // not last item
        }

        // Set here and cleared by the reply or error listener, so only one scroll-triggered page
        // is fetched at a time. currentPage advances only when a reply reports it.
        if (!fragment.loading && fragment.currentPage < fragment.totalPages) {
            int nextPage = fragment.currentPage + 1;
            fragment.loadPage(nextPage);
            fragment.showState(1);
            fragment.loading = true;
        } else {
            Log.v("MyAppGridFragment", "  nothing to do");
        }
    }
}
