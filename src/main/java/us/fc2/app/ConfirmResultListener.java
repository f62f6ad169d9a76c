/*
 * Receives the result of the sign-in dialog. It retries the order on the detail screen only when
 * sign-in succeeded, and does nothing after a failed sign-in.
 */
package us.fc2.app;

import us.fc2.app.fragment.SignInDialogFragment;

class ConfirmResultListener implements SignInDialogFragment.SignInResultListener {

    final AppDetailActivity activity;

    ConfirmResultListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            activity.orderApp();
        }
    }
}
