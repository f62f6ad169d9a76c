/*
 * Result callback that ignores the result code and bundle and asks the owning fragment to refresh
 * its data on the given Handler.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class AppDetailFragment$14 extends ResultReceiver {

    final AppDetailFragment fragment;

    AppDetailFragment$14(AppDetailFragment pFragment, Handler handler) {
        super(handler);
        fragment = pFragment;
    }

    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        super.onReceiveResult(i, bundle);
        fragment.refreshData();
    }
}
