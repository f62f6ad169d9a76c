/*
 * Close-button handler for FlaggingFragment's error dialog; pressing it only dismisses the dialog
 * and leaves the form as it is.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class FlaggingDismissListener implements DialogInterface.OnClickListener {
    final FlaggingFragment fragment;

    FlaggingDismissListener(FlaggingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
