package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

class OfficialAppGridFragment$4 extends ResultReceiver
{

    OfficialAppGridFragment$4(OfficialAppGridFragment fragment, Handler handler)
    {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(int i, Bundle bundle)
    {
        super.onReceiveResult(i, bundle);
        Log.d("OfficialAppGridFragment", "+ onReceiveResult(int, Bundle)");
        // Neither the result code nor the bundle is read. Every result just refreshes the list.
        fragment.startLoader();
    }

    final OfficialAppGridFragment fragment;
}
