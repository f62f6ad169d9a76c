/*
 * Opens the app-management popup menu at a row's overflow button and sends the chosen item back to
 * the owning InstalledAppAdapter. That adapter is the one menu listener for every row, so onClick
 * stores this row's package in the adapter's selectedPackage, and onMenuItemClick later passes it
 * on.
 */
package us.fc2.app.adapter;

import android.content.pm.PackageInfo;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import us.fc2.app.R;

class AppManageMenuClickListener implements View.OnClickListener {
    final InstalledAppAdapter adapter;
    final InstalledAppAdapter.ViewHolder holder;
    final PackageInfo packageInfo;

    AppManageMenuClickListener(InstalledAppAdapter adapter, InstalledAppAdapter.ViewHolder holder, PackageInfo packageInfo) {
        this.adapter = adapter;
        this.holder = holder;
        this.packageInfo = packageInfo;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(adapter.context, holder.overflowView);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        inflater.inflate(R.menu.popup_app_manage, menu);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(adapter);
        // Stored after show(). Item clicks arrive later on the UI thread, so the package is
        // already set when onMenuItemClick reads it.
        adapter.selectedPackage = packageInfo;
    }
}
