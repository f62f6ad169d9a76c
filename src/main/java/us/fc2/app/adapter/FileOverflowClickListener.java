/*
 * Handles a press on a file row's overflow button. It shows the popup_file_list menu anchored to
 * that button, sends the menu's item clicks to the FileListAdapter, and stores the row's File in
 * the adapter's selectedFile so onMenuItemClick passes that file with the item id.
 */
package us.fc2.app.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;

import java.io.File;

import us.fc2.app.R;

class FileOverflowClickListener implements View.OnClickListener {

    final FileListAdapter adapter;
    final FileListAdapter.ViewHolder holder;
    final File file;

    FileOverflowClickListener(final FileListAdapter adapter,
                              final FileListAdapter.ViewHolder holder,
                              final File file) {
        this.adapter = adapter;
        this.holder = holder;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        final PopupMenu popup = new PopupMenu(adapter.context, holder.overflow);
        final MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_file_list, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(adapter);
        adapter.selectedFile = file;
    }
}
