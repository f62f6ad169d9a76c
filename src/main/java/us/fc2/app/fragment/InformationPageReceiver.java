package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

class InformationPageReceiver extends ResultReceiver
{

    InformationPageReceiver(InformationListFragment fragment, Handler handler)
    {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        Log.d("InformationListFragment", "+ onReceiveResult(int, Bundle)");
        if(resultData != null)
        {
            fragment.maxPage = resultData.getInt("max");
            fragment.currentPage = resultData.getInt("p");
            Log.d("InformationListFragment", "  page : " + fragment.currentPage + " / " + fragment.maxPage);
        }
        // Result code 1 still records the page numbers above but leaves the list as it is. Every
        // other code refreshes it.
        if(resultCode != 1)
            fragment.startLoader();
    }

    final InformationListFragment fragment;
}
