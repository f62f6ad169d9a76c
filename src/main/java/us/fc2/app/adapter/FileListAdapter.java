/*
 * Lists files. Each file that parses as an Android package archive shows its icon, label and
 * version, and every row shows the modified time, with the size added for non-directories. Rows
 * are inflated from the layout id given to the constructor, which must contain image_icon,
 * text_name, text_date, text_version and btn_overflow. When a listener is set, the overflow button
 * opens a popup, and its item clicks reach onMenuItemClick with the file recorded by
 * FileOverflowClickListener.
 */
package us.fc2.app.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import us.fc2.app.R;
import us.fc2.util.IndexedCallback;

public class FileListAdapter extends ArrayAdapter<File> implements PopupMenu.OnMenuItemClickListener {

    /**
     * Package-private so FileOverflowClickListener can build its popup from it.
     */
    Context context;
    /**
     * Written by FileOverflowClickListener as its popup opens; onMenuItemClick reports this file.
     */
    File selectedFile;
    private LayoutInflater inflater;
    private int itemLayout;
    private PackageManager packageManager;
    private IndexedCallback<File> listener;

    public FileListAdapter(Context context, int itemLayout, List<File> objects) {
        super(context, itemLayout, objects);
        this.itemLayout = itemLayout;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = context.getPackageManager();
    }

    public void setListener(IndexedCallback<File> listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Child views are looked up once per inflated row and cached as the tag; recycled rows
        // reuse it.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
            holder.name = (TextView) convertView.findViewById(R.id.text_name);
            holder.date = (TextView) convertView.findViewById(R.id.text_date);
            holder.version = (TextView) convertView.findViewById(R.id.text_version);
            holder.overflow = (ImageView) convertView.findViewById(R.id.btn_overflow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final File file = getItem(position);
        // A null entry returns the row without binding it.
        if (file == null) {
            return convertView;
        }

        // Modified time shown relative to now; the third argument is DateUtils' minimum resolution
        // in milliseconds.
        String text = DateUtils.getRelativeTimeSpanString(file.lastModified(), System.currentTimeMillis(), 262144L)
                .toString();
        holder.date.setText(text);
        // Directories hide the version line; files get their size, formatted by Formatter,
        // appended in parentheses after the date.
        if (file.isDirectory()) {
            holder.version.setVisibility(View.GONE);
        } else {
            holder.version.setVisibility(View.VISIBLE);
            text = Formatter.formatFileSize(context, file.length());
            holder.date.append(" (" + text + ")");
        }

        try {
            // The canonical path may throw IOException, which skips the archive details but still
            // reaches the overflow setup below.
            String path = file.getCanonicalPath();
            final PackageInfo apk = packageManager.getPackageArchiveInfo(path, 0);
            // A file that does not parse as a package shows its name, an empty version and the
            // alert icon. This returns early with the overflow hidden, so a recycled row keeps no
            // menu of another file.
            if (apk == null) {
                holder.name.setText(file.getName());
                holder.version.setText("");
                holder.icon.setImageResource(R.drawable.ic_dialog_alert_holo_light);
                holder.overflow.setVisibility(View.INVISIBLE);
                return convertView;
            }
            // Pointing both source paths at the archive lets loadIcon and loadLabel read resources
            // from a file that is not installed.
            apk.applicationInfo.sourceDir = path;
            apk.applicationInfo.publicSourceDir = path;

            final Drawable icon = apk.applicationInfo.loadIcon(packageManager);
            if (icon != null) {
                holder.icon.setImageDrawable(icon);
            }
            final CharSequence name = apk.applicationInfo.loadLabel(packageManager);
            if (name != null) {
                holder.name.setText(name);
            }
            // Shows the version label, the name and the code, e.g. versionName 1.2 and versionCode
            // 12 give the label followed by 1.2 (12).
            text = context.getString(R.string.version) + " " + apk.versionName +
                    " (" + apk.versionCode + ")";
            holder.version.setText(text);
        } catch (IOException e) {
            // Only getCanonicalPath throws this here; the row keeps its date and still gets its
            // overflow.
            Log.e("FileListAdapter", file.toString() + " is not a APK File.");
        }

        // Both branches set visibility so a recycled row never keeps another file's state.
        if (listener != null) {
            holder.overflow.setVisibility(View.VISIBLE);
            holder.overflow.setOnClickListener(new FileOverflowClickListener(this, holder, file));
            holder.overflow.setTag(file);
        } else {
            holder.overflow.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item id and the file recorded by the last overflow click go to the listener whenever
        // one is set.
        if (listener != null) {
            listener.onIndexed(item.getItemId(), selectedFile);
        }
        return false;
    }

    /**
     * Holds a row's child views, stored as the row tag in getView.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView date;
        TextView version;
        ImageView overflow;
    }
}
