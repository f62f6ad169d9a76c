/*
 * Pull-to-refresh handler that resets paging to page 1 and requests that page again through
 * requestInfoPage.
 */
package us.fc2.app.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final InformationListFragment fragment;

    RefreshListener(InformationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.currentPage = 1;
        fragment.requestInfoPage(fragment.currentPage);
    }
}
