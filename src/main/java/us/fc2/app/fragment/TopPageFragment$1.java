/*
 * Result callback that switches the owning fragment to tab 0 on any result.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class TopPageFragment$1 extends ResultReceiver {

    /**
     * Not set by the constructor, so it must be assigned before any result is sent.
     */
    TopPageFragment fragment;

    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        super.onReceiveResult(i, bundle);
        fragment.switchTab(0);
    }

    protected TopPageFragment$1() {
        super((Handler) null);
    }
}
