/*
 * Runs when AppRequestService reports back, on the activity's handler. It reloads the app through
 * AppHelper, by package name when one was given or else by appId. On null it shows an error
 * dialog; otherwise it requests comments, fills screenshots and details, and sends a page-view
 * event.
 */
package us.fc2.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import us.fc2.app.data.AppHelper;

class RequestReceiver extends ResultReceiver {
    final AppDetailActivity activity;

    RequestReceiver(AppDetailActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        if (!TextUtils.isEmpty(activity.packageName)) {
            activity.app = AppHelper.getAppByPackageName(activity, activity.packageName);
        } else {
            activity.app = AppHelper.getAppById(activity, activity.appId);
        }

        if (activity.app == null) {
            activity.showErrorDialog(R.string.error_cannot_get_the_data);
        } else {
            // Adopting the loaded app's id matters after a lookup by package name, where appId was
            // still 0, so requestComments and showReviews use the real id.
            activity.appId = activity.app.getId();

            activity.requestComments(activity.appId);
            activity.loadScreenShots();
            activity.showAppDetails();

            activity.trackEvent("AppDetailsActivity", "Page View", activity.app.getPackageName());
        }
    }
}
