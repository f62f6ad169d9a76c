/*
 * Routes the app detail screen's main button to exactly one action, chosen from the loaded app's
 * state. Each action except the terms dialog is logged under the "AppDetailsActivity" category
 * with the app's package name.
 */
package us.fc2.app;

import android.view.View;

import us.fc2.app.data.AppHelper;

/**
 * Main action button. The order of checks matters: update, then launch or download, then terms,
 * then order.
 */
class InstallClickListener implements View.OnClickListener {

    final AppDetailActivity activity;

    InstallClickListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Does nothing until the app details are loaded.
        if (activity.app != null) {
            // An available update takes priority over every other state, so a purchased, installed
            // app that has an update downloads instead of launching.
            if (activity.app.hasUpdate()) {
                activity.downloadApp();
                activity.trackEvent("AppDetailsActivity", "Update", activity.app.getPackageName());
            } else if (activity.app.isPurchased()) {
                // A purchased app that is no longer on the device is downloaded again rather than
                // launched.
                if (activity.app.isInstalled(activity)) {
                    AppHelper.launchApp(activity, activity.app);
                    activity.trackEvent("AppDetailsActivity", "Launch", activity.app.getPackageName());
                } else {
                    activity.downloadApp();
                    activity.trackEvent("AppDetailsActivity", "Download", activity.app.getPackageName());
                }
            } else if (activity.app.getPrice() > 0) {
                // Paid apps not yet bought only open the terms dialog here and log no event; free
                // apps fall through to a direct order.
                activity.showTermsDialog();
            } else {
                activity.orderApp();
                activity.trackEvent("AppDetailsActivity", "Order", activity.app.getPackageName());
            }
        }
    }
}
