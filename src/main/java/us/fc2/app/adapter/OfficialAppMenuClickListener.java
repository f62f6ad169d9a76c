/*
 * Opens the popup_official_app menu at a row's overflow button and hides the uninstall and launch
 * items when the app isn't installed. It then makes the adapter the item listener and records the
 * row's App in selectedApp, which onMenuItemClick hands to the callback.
 */
package us.fc2.app.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import us.fc2.app.R;
import us.fc2.app.model.App;

class OfficialAppMenuClickListener implements View.OnClickListener {
    final OfficialAppCursorAdapter adapter;
    final OfficialAppCursorAdapter.ViewHolder holder;
    final App app;

    OfficialAppMenuClickListener(OfficialAppCursorAdapter adapter, OfficialAppCursorAdapter.ViewHolder holder, App app) {
        this.adapter = adapter;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(adapter.getAdapterContext(), holder.overflowView);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        inflater.inflate(R.menu.popup_official_app, menu);
        // The menu resource must contain both items, because findItem is dereferenced directly.
        if (!app.isInstalled()) {
            menu.findItem(R.id.action_uninstall).setVisible(false);
            menu.findItem(R.id.action_launch).setVisible(false);
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(adapter);
        // Set after show(). Item clicks come later on the UI thread, so the adapter already knows
        // which app the menu is for.
        adapter.selectedApp = app;
    }
}
