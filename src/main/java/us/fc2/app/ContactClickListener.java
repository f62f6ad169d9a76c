/*
 * Opens the contact-the-developer form for the current app in a SingleFragmentActivity.
 */
package us.fc2.app;

import android.content.Intent;
import android.view.View;

import us.fc2.app.fragment.ContactingDeveloperFragment;

class ContactClickListener implements View.OnClickListener {
    final AppDetailActivity mActivity;

    ContactClickListener(AppDetailActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mActivity, SingleFragmentActivity.class);
        intent.putExtra(
                "fragment_name",
                ContactingDeveloperFragment.class.getCanonicalName()
        );
        // SingleFragmentActivity passes all extras to the fragment as its arguments, so appId
        // reaches the form that way. The title extra becomes the screen title.
        intent.putExtra("appId", mActivity.appId);
        intent.putExtra("title", mActivity.getString(R.string.contacting_the_developer));
        mActivity.startActivity(intent);
    }
}
