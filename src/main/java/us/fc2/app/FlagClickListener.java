/*
 * Opens the flagging form for the current app in SingleFragmentActivity, with a localized title.
 */
package us.fc2.app;

import android.content.Intent;
import android.view.View;

import us.fc2.app.fragment.FlaggingFragment;

class FlagClickListener implements View.OnClickListener {

    final AppDetailActivity activity;

    FlagClickListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra(
                "fragment_name",
                FlaggingFragment.class.getCanonicalName()
        );
        intent.putExtra("title", activity.getString(R.string.flagging_title));
        // Uses the activity's appId field rather than the loaded app object, so this does not
        // depend on activity.app being set.
        intent.putExtra("appId", activity.appId);
        activity.startActivity(intent);
    }
}
