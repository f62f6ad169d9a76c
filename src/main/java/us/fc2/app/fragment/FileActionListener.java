/*
 * Maps the menu id of a per-file action to FileListFragment: the share id shares the file, the
 * delete id first opens a confirmation, and any other id is ignored.
 */
package us.fc2.app.fragment;

import java.io.File;

import us.fc2.app.R;
import us.fc2.util.IndexedCallback;

class FileActionListener implements IndexedCallback<File> {
    final FileListFragment fragment;

    FileActionListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIndexed(int index, File item) {
        switch (index) {
            case R.id.action_share:
                fragment.shareFile(item);
                break;
            case R.id.action_delete:
                fragment.confirmDelete(item);
                break;
        }
    }
}
