/*
 * Builds the terms page URI from the shared site base and hands it to whichever app handles
 * ACTION_VIEW.
 */
package us.fc2.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the site's terms of use page in the browser.
 */
class TermsClickListener implements View.OnClickListener {

    final AppDetailActivity activity;

    TermsClickListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // appendEncodedPath adds terms as an already encoded segment after any path the site URI
        // already has.
        Uri uri = AppStore.getSiteUri().buildUpon().appendEncodedPath("terms").build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
