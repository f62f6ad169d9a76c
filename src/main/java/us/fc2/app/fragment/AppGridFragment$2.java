package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Results arrive on the given handler's thread. A missing "max" or "p" key reads as 0. With no
 * bundle, the page values stay as they were but the list still refreshes.
 */
class AppGridFragment$2 extends ResultReceiver
{

    AppGridFragment$2(AppGridFragment fragment, Handler handler)
    {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(int i, Bundle bundle)
    {
        super.onReceiveResult(i, bundle);
        Log.d("AppGridFragment", "+ onReceiveResult(int, Bundle)");
        if(bundle != null)
        {
            fragment.pageCount = bundle.getInt("max");
            fragment.currentPage = bundle.getInt("p");
            Log.d("AppGridFragment", "  page : " + fragment.currentPage + " / " + fragment.pageCount);
        }
        fragment.startLoader();
    }

    final AppGridFragment fragment;
}
