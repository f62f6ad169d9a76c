/*
 * Opens a grid of the apps from the current app's publisher, hosted by SingleFragmentActivity.
 */
package us.fc2.app;

import android.content.Intent;
import android.view.View;

import us.fc2.app.fragment.AppGridFragment;

class PublisherClickListener implements View.OnClickListener {
    final AppDetailActivity activity;

    PublisherClickListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra(
                "fragment_name",
                AppGridFragment.class.getCanonicalName()
        );
        // Reads the publisher id from the loaded app object, so activity.app must be set before
        // this click is handled. A sort value of 0 is passed with it.
        long id = activity.app.getPublisherId();
        intent.putExtra("publisher", id);
        intent.putExtra("sort", 0);
        activity.startActivity(intent);
    }
}
