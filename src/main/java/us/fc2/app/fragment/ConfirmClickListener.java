/*
 * Handles the positive button of the download dialog. It starts the download of the app it was
 * built with, then dismisses the dialog.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

import us.fc2.app.model.App;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final OfficialAppGridFragment fragment;
    final App app;

    ConfirmClickListener(OfficialAppGridFragment fragment, App app)
    {
        this.fragment = fragment;
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The download is queued before the dialog closes; startDownload itself reports a null app
        // or an empty URL with a toast.
        fragment.startDownload(app);
        dialog.dismiss();
    }
}
