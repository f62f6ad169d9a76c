/*
 * Close button handler for the app grid's message dialog. It only dismisses the dialog and never
 * uses the stored fragment.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {

    final MyAppGridFragment fragment;

    CloseDialogListener(MyAppGridFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
