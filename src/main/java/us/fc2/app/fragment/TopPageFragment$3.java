/*
 * Result callback that shows the owning fragment's pages 5, 7 and 6 in that order on any result.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class TopPageFragment$3 extends ResultReceiver {

    TopPageFragment fragment;

    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        super.onReceiveResult(i, bundle);
        fragment.showPage(5);
        fragment.showPage(7);
        fragment.showPage(6);
    }

    protected TopPageFragment$3() {
        // With a null Handler, ResultReceiver runs the callback on the thread that calls send.
        super((Handler) null);
    }
}
