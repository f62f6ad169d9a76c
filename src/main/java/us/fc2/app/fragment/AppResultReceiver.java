/*
 * Receives paging results for a CommentListFragment on the handler's thread. It stores the
 * reported maximum page and current page in the fragment, then restarts the fragment's loader.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

class AppResultReceiver extends ResultReceiver
{

    AppResultReceiver(CommentListFragment fragment, Handler handler)
    {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        Log.d("CommentListFragment", "+ onReceiveResult(int, Bundle)");
        if(resultData != null)
        {
            // getInt returns 0 for an absent key, so a bundle lacking "max" or "p" writes 0 into
            // that field.
            fragment.maxPage = resultData.getInt("max");
            fragment.page = resultData.getInt("p");
            Log.d("CommentListFragment", "  page : " + fragment.page + " / " + fragment.maxPage);
        }
        // Called whether or not a bundle arrived; with null data the old page values stay.
        fragment.startLoader();
    }

    final CommentListFragment fragment;
}
