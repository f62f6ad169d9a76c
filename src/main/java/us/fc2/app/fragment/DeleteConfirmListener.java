/*
 * Positive-button handler for the delete confirmation dialog: it holds the file chosen in
 * FileListFragment and, when pressed, asks that fragment to delete it.
 */
package us.fc2.app.fragment;

import android.content.DialogInterface;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FileListFragment fragment;

    final File file;

    DeleteConfirmListener(FileListFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteFile(file);
    }
}
