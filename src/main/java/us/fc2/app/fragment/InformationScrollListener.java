/*
 * Requests the next information page when the grid is scrolled to its last item, unless a page is
 * already loading or currentPage has reached maxPage.
 */
package us.fc2.app.fragment;

import android.util.Log;
import android.widget.AbsListView;

class InformationScrollListener implements AbsListView.OnScrollListener {
    final InformationListFragment fragment;

    InformationScrollListener(InformationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nop
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The end counts as reached when the visible range ends at the last item: with 20 items,
        // firstVisibleItem 14 and 6 visible, 14 + 6 = 20.
        if (totalItemCount == 0 || totalItemCount
                != firstVisibleItem + visibleItemCount) {
            // Not end of list
            return;
        }

        if (!fragment.loadingMore
                && fragment.currentPage < fragment.maxPage) {
            // 最終アイテムまでスクロールした場合はデータを追加読み込みする
            fragment.currentPage += 1;
            fragment.requestInfoPage(fragment.currentPage);
            fragment.setViewState(1);
            // Stays set until the receiver gets code 1, so further scroll events do not repeat the
            // request.
            fragment.loadingMore = true;
        } else {
            Log
                    .v("InformationListFragment", "  nothing to do");
            // nothing to do
        }
    }
}
