/*
 * Button handler for a dialog tied to a ContactingDeveloperFragment. It stores the fragment but
 * never reads it, and it ignores which button was pressed.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class ContactDismissListener
    implements DialogInterface.OnClickListener
{

    ContactDismissListener(ContactingDeveloperFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only dismisses the dialog. The fragment stays open.
        dialog.dismiss();
    }

    final ContactingDeveloperFragment fragment;
}
