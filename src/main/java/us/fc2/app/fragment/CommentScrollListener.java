/*
 * Drives infinite scrolling for a CommentListFragment. When the last list row becomes visible and
 * no request is running, it advances the fragment's page, requests that page and shows the
 * progress bar. No further page loads while the shared loading flag stays true.
 */
package us.fc2.app.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

class CommentScrollListener
    implements AbsListView.OnScrollListener
{

    CommentScrollListener(CommentListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Load the next page once the end of the list is visible
        if(totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount)
        {
            Log.d("CommentListFragment", "+ onScroll(AbsListView, int, int, int)");
            // With page 2 of maxPage 3, reaching the end sets page to 3 and requests it. At page 3
            // nothing more is requested.
            if(!fragment.loading && fragment.page < fragment.maxPage)
            {
                // Set before the request, so repeated onScroll calls while the end stays visible
                // don't request the same page twice.
                fragment.loading = true;
                fragment.page++;
                fragment.requestComments(fragment.page);
                fragment.progressBar.setVisibility(View.VISIBLE);
            } else
            {
                Log.v("CommentListFragment", "  nothing to do");
            }
        }
    }

    final CommentListFragment fragment;
}
