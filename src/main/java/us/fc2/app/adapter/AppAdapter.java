/*
 * Backs a list of apps held in memory. addApps appends to the list and clear empties it, but
 * neither calls notifyDataSetChanged, so the caller must do that. getView inflates or recycles an
 * app_row view and fills it from the App at that position: a Glide-loaded icon, HTML-rendered
 * title and description, a state badge and an adult marker. When a listener is set, each row's
 * overflow button records its App in selectedApp and opens a popup. The popup's item clicks come
 * back to onMenuItemClick, which passes the menu item id and that App to the listener.
 */
package us.fc2.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import us.fc2.app.R;
import us.fc2.app.model.App;
import us.fc2.util.IndexedCallback;

public class AppAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener {

    /**
     * Package-private so AppOverflowClickListener can build its popup from it.
     */
    Context context;
    /**
     * Written by the overflow click listener just before its popup opens, so onMenuItemClick
     * reports the app of the last overflow pressed.
     */
    App selectedApp;
    private LayoutInflater inflater;
    private List<App> apps;
    /**
     * While null, rows hide their overflow button and menu clicks are reported as not handled.
     */
    private IndexedCallback<App> listener;

    public AppAdapter(Context context) {
        this.apps = new ArrayList<>();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addApps(List<App> apps) {
        this.apps.addAll(apps);
    }

    public void clear() {
        apps.clear();
    }

    public void setListener(IndexedCallback<App> listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (apps == null) ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return (apps == null) ? null : apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the App itself, not from the position.
        return (apps == null) ? 0 : apps.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated once and its child views are cached in a ViewHolder tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_row, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
            holder.title = (TextView) convertView.findViewById(R.id.text_title);
            holder.summary = (TextView) convertView.findViewById(R.id.text_summary);
            holder.state = (TextView) convertView.findViewById(R.id.text_state);
            holder.overflow = (ImageView) convertView.findViewById(R.id.btn_overflow);
            holder.rating = (TextView) convertView.findViewById(R.id.text_rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final App app = apps.get(position);
        holder.summary.setText(Html.fromHtml(app.getDescription()));
        // A TextView with marquee ellipsizing scrolls only while selected.
        holder.summary.setSelected(true);
        holder.title.setText(Html.fromHtml(app.getTitle()));
        holder.title.setSelected(true);
        final String iconUrl = app.getIconUrl();
        Glide.with(context).load(iconUrl).fitCenter().dontAnimate()
                .into(holder.icon);
        // Both branches set visibility because a recycled row may carry the other state. INVISIBLE
        // rather than GONE keeps the button's space, so rows stay aligned.
        if (listener != null) {
            holder.overflow.setVisibility(View.VISIBLE);
            holder.overflow.setOnClickListener(new AppOverflowClickListener(this, holder, app));
            holder.overflow.setTag(app);
        } else {
            holder.overflow.setVisibility(View.INVISIBLE);
        }

        final Resources resources = context.getResources();
        // The badge is chosen in this order: update, then installed, then price. An installed app
        // with an update shows update. An app that is not installed shows free at price 0, and at
        // price 300 it shows point_unit formatted with 300.
        if (app.hasUpdate()) {
            holder.state.setText(R.string.update);
            holder.state.setBackgroundColor(resources.getColor(R.color.state_has_newest_version));
        } else if (app.isInstalled(context)) {
            holder.state.setText(R.string.installed);
            holder.state.setBackgroundColor(resources.getColor(R.color.state_installed));
        } else {
            final int price = app.getPrice();
            if (price == 0) {
                holder.state.setText(R.string.free);
                holder.state.setBackgroundColor(resources.getColor(R.color.state_to_google_play));
            } else {
                final String priceText = String.format(context.getString(R.string.point_unit), price);
                holder.state.setText(priceText);
                holder.state.setBackgroundColor(resources.getColor(R.color.state_advertising));
            }
        }
        // The rating marker shows only for adult apps; setting it in both cases resets recycled
        // rows.
        holder.rating.setVisibility((app.isAdult()) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no listener the click is returned as not consumed.
        if (listener == null) {
            return false;
        } else {
            listener.onIndexed(item.getItemId(), selectedApp);
            return true;
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
        TextView state;
        TextView rating;
        ImageView overflow;
    }
}
