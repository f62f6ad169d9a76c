/*
 * Closes the editor's error dialog when its button is pressed, and does nothing else.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final CommentEditorFragment fragment;

    DismissDialogListener(CommentEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
