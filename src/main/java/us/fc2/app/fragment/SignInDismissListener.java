/*
 * Dialog button handler that closes the dialog it is set on, for any button, and does nothing
 * more.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class SignInDismissListener implements DialogInterface.OnClickListener {
    final SignInFragment owner;

    SignInDismissListener(SignInFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
