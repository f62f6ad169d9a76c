/*
 * Opens the review editor only for a purchased app, passing its id. Any other app gets the
 * need-order message as a short toast.
 */
package us.fc2.app;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import us.fc2.app.fragment.CommentEditorFragment;

class WriteReviewClickListener implements View.OnClickListener {

    final AppDetailActivity activity;

    WriteReviewClickListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reads activity.app directly, so the app details must already be loaded when the button
        // is clicked.
        if (activity.app.isPurchased()) {
            Intent intent = new Intent(activity, SingleFragmentActivity.class);
            intent.putExtra(
                    "fragment_name",
                    CommentEditorFragment.class.getCanonicalName()
            );
            intent.putExtra("appId", activity.app.getId());
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.error_need_order, Toast.LENGTH_SHORT).show();
        }
    }
}
