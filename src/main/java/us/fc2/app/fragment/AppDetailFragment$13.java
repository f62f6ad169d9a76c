/*
 * Result callback that ignores the result code and bundle and reloads the fragment's app data from
 * AppDataStore by appId. If nothing loads, it shows an error. Otherwise it refreshes the content,
 * images and reviews and logs a page view.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import us.fc2.app.R;
import us.fc2.app.data.AppDataStore;

class AppDetailFragment$13 extends ResultReceiver {

    final AppDetailFragment fragment;

    AppDetailFragment$13(AppDetailFragment pFragment, Handler handler) {
        super(handler);
        fragment = pFragment;
    }

    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        super.onReceiveResult(i, bundle);
        fragment.appData = AppDataStore.load(fragment.getActivity(), fragment.appId);
        if (fragment.appData == null)
            fragment.showError(R.string.error_cannot_get_the_data);
        else {
            fragment.updateContent(fragment.appId);
            fragment.loadImages();
            fragment.loadReviews();
            // The package name is read only here, after the null check.
            AppDetailFragment.logEvent("AppDetailFragment", "Page View", fragment.appData.getPackageName());
        }
    }
}
