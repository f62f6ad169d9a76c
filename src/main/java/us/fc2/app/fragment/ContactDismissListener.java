package us.fc2.app.fragment;

import android.content.DialogInterface;

class DismissListener2
    implements DialogInterface.OnClickListener
{

    DismissListener2(ContactingDeveloperFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Only dismisses the dialog. The fragment stays open.
        dialoginterface.dismiss();
    }

    final ContactingDeveloperFragment fragment;
}
