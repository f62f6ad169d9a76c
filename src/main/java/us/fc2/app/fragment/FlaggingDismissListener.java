package us.fc2.app.fragment;

import android.content.DialogInterface;

/**
 * Close button of the error dialog; it only dismisses the dialog.
 */
class DismissListener3 implements DialogInterface.OnClickListener {
    final FlaggingFragment fragment;

    DismissListener3(FlaggingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
