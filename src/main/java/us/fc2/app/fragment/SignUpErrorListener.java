/*
 * Dialog button handler that closes the dialog it is set on, for any button, and does nothing
 * more.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class SignUpErrorListener implements DialogInterface.OnClickListener {
    final SignUpFragment owner;

    SignUpErrorListener(SignUpFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
