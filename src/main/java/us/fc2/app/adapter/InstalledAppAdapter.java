/*
 * Lists installed packages as rows with icon, label, relative update time and version, plus a
 * per-row overflow menu when a callback is set. The adapter is the shared popup-menu listener:
 * AppManageMenuClickListener writes the tapped row's package into selectedPackage, and
 * onMenuItemClick forwards the chosen item id with that package to the IndexedCallback. Icon and
 * label are fetched from PackageManager on every bind.
 */
package us.fc2.app.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import us.fc2.app.R;
import us.fc2.util.IndexedCallback;

public class InstalledAppAdapter extends ArrayAdapter<PackageInfo> implements
        PopupMenu.OnMenuItemClickListener {
    private int layoutResource;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    /**
     * Package-visible so AppManageMenuClickListener can build its PopupMenu with this context.
     */
    Context context;
    private IndexedCallback<PackageInfo> listener;
    /**
     * Written by AppManageMenuClickListener when a row's menu opens, and null until the first menu
     * is opened.
     */
    PackageInfo selectedPackage;

    public InstalledAppAdapter(Context context, int textViewResourceId,
            List<PackageInfo> objects) {
        super(context, textViewResourceId, objects);
        // The resource passed as textViewResourceId is inflated as the whole row, so it must
        // contain every id looked up in getView.
        this.layoutResource = textViewResourceId;
        this.context = context;
        packageManager = context.getPackageManager();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(IndexedCallback<PackageInfo> listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A new row gets its child views found once and cached in the tag. A recycled row reuses
        // them.
        if (convertView == null) {
            view = inflater.inflate(layoutResource, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.image_icon);
            holder.nameView = (TextView) view.findViewById(R.id.text_name);
            holder.dateView = (TextView) view.findViewById(R.id.text_date);
            holder.versionView = (TextView) view
                    .findViewById(R.id.text_version);
            holder.overflowView = (ImageView) view
                    .findViewById(R.id.btn_overflow);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        PackageInfo packageInfo = getItem(position);
        // A null item leaves whatever a recycled row showed before.
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;

            Drawable icon = packageManager.getApplicationIcon(appInfo);
            holder.iconView.setImageDrawable(icon);

            String label = packageManager.getApplicationLabel(appInfo)
                    .toString();
            holder.nameView.setText(label);

            // Shows lastUpdateTime relative to the current time.
            holder.dateView.setText(DateUtils.getRelativeTimeSpanString(
                    packageInfo.lastUpdateTime, System.currentTimeMillis(),
                    262144L));

            String cachedSuffix = context.getString(R.string.version);
            // Builds the version string resource text, a space, then versionName. StringBuilder
            // appends a null versionName as the text "null".
            StringBuilder sb = new StringBuilder(cachedSuffix);
            sb.append(' ');
            sb.append(packageInfo.versionName);
            String versionText = sb.toString();
            holder.versionView.setText(versionText);

            // INVISIBLE keeps the button's space in the layout. The listener must be set before
            // rows are bound, or they stay hidden until they are bound again.
            if (listener == null) {
                holder.overflowView.setVisibility(View.INVISIBLE);
            } else {
                holder.overflowView.setVisibility(View.VISIBLE);
                // A fresh listener on each bind captures this row's package, so a recycled button
                // opens the menu for its current item.
                holder.overflowView
                        .setOnClickListener(new AppManageMenuClickListener(this,
                                holder, packageInfo));
                holder.overflowView.setTag(packageInfo);
            }
        }

        return view;
    }

    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView dateView;
        TextView versionView;
        ImageView overflowView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        // The menu item id is passed as the index. The click counts as consumed only when a
        // callback exists.
        if (listener != null) {
            listener.onIndexed(item.getItemId(), selectedPackage);
            result = true;
        }

        return result;
    }
}
