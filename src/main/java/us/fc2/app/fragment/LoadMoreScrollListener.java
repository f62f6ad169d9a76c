/*
 * Requests AppGridFragment's next page when the grid shows its last item, unless a request is
 * outstanding or currentPage has reached pageCount. Example: pageCount 3, currentPage 2, last row
 * visible: page 3 is requested and loading stays true until the receiver or loader clears it.
 */
package us.fc2.app.fragment;

import android.util.Log;
import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	final AppGridFragment fragment;

	LoadMoreScrollListener(AppGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (0 == totalItemCount) {
			return;
		}

		if (totalItemCount == firstVisibleItem + visibleItemCount) {
			if (!fragment.loading && fragment.currentPage < fragment.pageCount) {
				fragment.currentPage++;

				fragment.loadPage(fragment.currentPage);
				fragment.setViewState(1);
				fragment.loading = true;
			} else {
				Log.v("AppGridFragment", "  nothing to do");
			}
		}
	}
}
