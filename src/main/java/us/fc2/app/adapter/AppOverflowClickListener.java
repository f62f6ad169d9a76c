/*
 * Handles a press on an app row's overflow button. It opens the popup_app_grid menu anchored to
 * that button, makes the adapter receive the menu's item clicks, and records the row's App in
 * selectedApp so onMenuItemClick can report it.
 */
package us.fc2.app.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;

import us.fc2.app.R;
import us.fc2.app.model.App;

class AppOverflowClickListener implements View.OnClickListener {

    final AppAdapter adapter;
    final AppAdapter.ViewHolder holder;
    final App app;

    AppOverflowClickListener(final AppAdapter adapter, final AppAdapter.ViewHolder holder, final App app) {
        this.adapter = adapter;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        final PopupMenu popup = new PopupMenu(adapter.context, holder.overflow);
        final MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_app_grid, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(adapter);
        adapter.selectedApp = app;
    }
}
