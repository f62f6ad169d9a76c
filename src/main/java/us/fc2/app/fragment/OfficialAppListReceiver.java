package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

class OfficialAppListReceiver extends ResultReceiver
{

    OfficialAppListReceiver(OfficialAppGridFragment fragment, Handler handler)
    {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        Log.d("OfficialAppGridFragment", "+ onReceiveResult(int, Bundle)");
        // Neither the result code nor the bundle is read. Every result just refreshes the list.
        fragment.startLoader();
    }

    final OfficialAppGridFragment fragment;
}
