package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

class InformationListFragment$4 extends ResultReceiver
{

    InformationListFragment$4(InformationListFragment fragment, Handler handler)
    {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(int i, Bundle bundle)
    {
        super.onReceiveResult(i, bundle);
        Log.d("InformationListFragment", "+ onReceiveResult(int, Bundle)");
        if(bundle != null)
        {
            fragment.maxPage = bundle.getInt("max");
            fragment.currentPage = bundle.getInt("p");
            Log.d("InformationListFragment", "  page : " + fragment.currentPage + " / " + fragment.maxPage);
        }
        // Result code 1 still records the page numbers above but leaves the list as it is. Every
        // other code refreshes it.
        if(i != 1)
            fragment.startLoader4();
    }

    final InformationListFragment fragment;
}
