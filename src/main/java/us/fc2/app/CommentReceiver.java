/*
 * Forwards the comment service's completion to AppDetailActivity and redraws its reviews through
 * showReviews, ignoring the result code and data.
 */
package us.fc2.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class CommentReceiver extends ResultReceiver {
    final AppDetailActivity activity;

    CommentReceiver(AppDetailActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        activity.showReviews();
    }
}
