/*
 * Receives paging results for an AppGridFragment on the handler's thread. It copies the total page
 * count and current page from the result bundle into the fragment's fields, then restarts the
 * fragment's loader.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

class AppGridPageReceiver extends ResultReceiver
{

    AppGridPageReceiver(AppGridFragment fragment, Handler handler)
    {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        Log.d("AppGridFragment", "+ onReceiveResult(int, Bundle)");
        if(resultData != null)
        {
            // Missing keys read as 0, so a bundle without "max" or "p" sets that field to 0.
            fragment.pageCount = resultData.getInt("max");
            fragment.currentPage = resultData.getInt("p");
            Log.d("AppGridFragment", "  page : " + fragment.currentPage + " / " + fragment.pageCount);
        }
        // Runs even when resultData is null, in which case the previous page values are kept.
        fragment.startLoader();
    }

    final AppGridFragment fragment;
}
