/*
 * Dialog button handler that dismisses the dialog it was clicked in, whichever button was pressed.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final ActivationFragment fragment;

    DismissListener(ActivationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
