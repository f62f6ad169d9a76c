/*
 * Handles the negative button of a dialog by dismissing the dialog and doing nothing else.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final OfficialAppGridFragment fragment;

    CancelClickListener(OfficialAppGridFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
