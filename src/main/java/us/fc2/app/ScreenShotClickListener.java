/*
 * Opens a screenshot full screen by starting SingleFragmentActivity with ImageViewerFragment, no
 * toolbar, and the app's screenshots.
 */
package us.fc2.app;

import android.content.Intent;
import android.view.View;

import us.fc2.app.fragment.ImageViewerFragment;

class ScreenShotClickListener implements View.OnClickListener {

    final AppDetailActivity activity;

    ScreenShotClickListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra(
                "fragment_name",
                ImageViewerFragment.class.getCanonicalName()
        );
        intent.putExtra("toolbar", false);
        intent.putExtra("url", activity.app.getScreenShots());
        // The clicked view's id, not its place in the layout, is sent as the position extra.
        intent.putExtra("position", v.getId());
        activity.startActivity(intent);
    }
}
