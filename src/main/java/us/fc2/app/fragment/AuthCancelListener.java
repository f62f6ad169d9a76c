/*
 * When the sign-in dialog raised by an authorization error is cancelled, this switches the app
 * grid to its empty state, which also stops the refresh spinner.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class AuthCancelListener implements DialogInterface.OnCancelListener {

    final AppListResponseListener responseListener;

    AuthCancelListener(AppListResponseListener instance) {
        responseListener = instance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        responseListener.fragment.showState(2);
    }
}
