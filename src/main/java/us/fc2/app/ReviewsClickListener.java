/*
 * Opens the review list for the current app in SingleFragmentActivity.
 */
package us.fc2.app;

import android.content.Intent;
import android.view.View;

import us.fc2.app.fragment.CommentListFragment;

class ReviewsClickListener implements View.OnClickListener {
    final AppDetailActivity mActivity;

    ReviewsClickListener(AppDetailActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mActivity, SingleFragmentActivity.class);
        intent.putExtra(
                "fragment_name",
                CommentListFragment.class.getCanonicalName()
        );
        // Unlike the contact and flag listeners, this takes the id from the loaded app object, so
        // activity.app must be set before this runs.
        intent.putExtra("appId", mActivity.app.getId());
        mActivity.startActivity(intent);
    }
}
