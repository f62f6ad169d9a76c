/*
 * Result callback that switches the owning fragment to tab 1 on any result.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class TopPageFragment$2 extends ResultReceiver {

    /**
     * Not set by the constructor, so it must be assigned before any result is sent.
     */
    TopPageFragment fragment;

    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        super.onReceiveResult(i, bundle);
        fragment.switchTab(1);
    }

    protected TopPageFragment$2() {
        super((Handler) null);
    }
}
