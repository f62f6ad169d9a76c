/*
 * Dialog button handler that only dismisses the dialog it was clicked in. It changes nothing on
 * the detail screen.
 */
package us.fc2.app;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {

    final AppDetailActivity activity;

    CloseDialogListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
