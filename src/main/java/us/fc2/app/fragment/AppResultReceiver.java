package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

class AppResultReceiver extends ResultReceiver
{

    AppResultReceiver(CommentListFragment fragment, Handler handler)
    {
        // Results are delivered on the given handler's thread, so the fragment fields are written
        // there.
        super(handler);
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(int i, Bundle bundle)
    {
        super.onReceiveResult(i, bundle);
        Log.d("CommentListFragment", "+ onReceiveResult(int, Bundle)");
        if(bundle != null)
        {
            fragment.maxPage = bundle.getInt("max");
            fragment.page = bundle.getInt("p");
            Log.d("CommentListFragment", "  page : " + fragment.page + " / " + fragment.maxPage);
        }
        // The list refreshes even when no bundle arrived, keeping the previous page numbers.
        fragment.startLoader();
    }

    final CommentListFragment fragment;
}
