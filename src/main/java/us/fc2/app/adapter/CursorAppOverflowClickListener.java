/*
 * Handles a press on the overflow button of a cursor-backed app row. It shows the popup_app_grid
 * menu anchored to the button and routes the menu's item clicks to the AppCursorAdapter. It also
 * stores the row's App in the adapter's selectedApp, which onMenuItemClick then passes with the
 * item id to the adapter's listener.
 */
package us.fc2.app.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;

import us.fc2.app.R;
import us.fc2.app.model.App;

class CursorAppOverflowClickListener implements View.OnClickListener {

    final AppCursorAdapter adapter;
    final AppCursorAdapter.ViewHolder holder;
    final App app;

    CursorAppOverflowClickListener(final AppCursorAdapter adapter,
                                   final AppCursorAdapter.ViewHolder holder,
                                   final App app) {
        this.adapter = adapter;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        // the adapter's protected mContext is not reachable from here; the row view shares it
        final Context context = holder.overflow.getContext();
        final PopupMenu popup = new PopupMenu(context, holder.overflow);
        final MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_app_grid, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(adapter);
        adapter.selectedApp = app;
    }
}
