/*
 * Shows apps from a cursor in app_row views. Each bind builds an App from the current row, loads
 * its icon with Glide, picks a state label and color, and offers an overflow menu for
 * non-advertising apps when a callback is set. The adapter is the shared popup listener:
 * OfficialAppMenuClickListener stores the row's App in selectedApp, and onMenuItemClick forwards
 * the item id and that App to the IndexedCallback. Only the _id index is cached here, and the
 * other fields come through App's cursor constructor.
 */
package us.fc2.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.model.App;
import us.fc2.util.IndexedCallback;

public class OfficialAppCursorAdapter extends CursorAdapter implements PopupMenu.OnMenuItemClickListener {
    private LayoutInflater inflater;
    private int idColumn;
    private ImageLoader imageLoader;
    private IndexedCallback<App> listener;
    /**
     * Written by OfficialAppMenuClickListener when a row's menu opens.
     */
    App selectedApp;

    public OfficialAppCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        Log.d("OfficialAppAdapter", "+ OfficialAppCursorAdapter(Context, Cursor, boolean)");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // AppStore.requestQueue and AppStore.bitmapCache must be set before this adapter is built.
        imageLoader = new ImageLoader(AppStore.requestQueue, AppStore.bitmapCache);
    }

    public void setListener(IndexedCallback<App> listener) {
        this.listener = listener;
    }

    // mContext is protected, so the menu click listener reads it through here
    Context getAdapterContext() {
        return mContext;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // idColumn is updated before the swap so getItemId reads the new cursor. A null cursor
        // keeps the old index.
        updateColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public long getItemId(int position) {
        long result = 0;
        // Returns 0 when data is invalid, there is no cursor, or the position is out of reach.
        if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
            result = mCursor.getInt(idColumn);
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Throws IllegalStateException rather than binding a row the cursor can't reach.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View result;
        if (convertView == null) {
            result = newView(mContext, mCursor, parent);
        } else {
            result = convertView;
        }

        bindView(result, mContext, mCursor);

        return result;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.app_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.image_icon);
        holder.titleView = (TextView) view.findViewById(R.id.text_title);
        holder.summaryView = (TextView) view.findViewById(R.id.text_summary);
        holder.stateView = (TextView) view.findViewById(R.id.text_state);
        holder.overflowView = (ImageView) view.findViewById(R.id.btn_overflow);
        holder.ratingView = (TextView) view.findViewById(R.id.text_rating);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A cursor with no columns leaves the view unchanged.
        if (cursor.getColumnCount() == 0) {
            return;
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // Built from whatever row the cursor is on, which getView has already moved to the
        // requested position.
        App app = new App(cursor);
        Glide.with(mContext)
                .load(app.getIconUrl())
                .fitCenter()
                .dontAnimate()
                .into(holder.iconView);

        holder.titleView.setText(app.getTitle());
        // MarqueeがMarqueeであるために必要
        holder.titleView.setSelected(true);

        Resources resources = mContext.getResources();
        // Advertising takes priority over every other state. An installed app shows
        // has_newest_version when it has an update and open otherwise. A not-installed app shows
        // download when its Google Play URL is null or empty (TextUtils.isEmpty) and google_play
        // otherwise.
        if (app.isAdvertisingApp()) {
            holder.stateView.setText(R.string.pr_label);
            holder.stateView.setBackgroundColor(resources.getColor(R.color.state_advertising));
        }  else if (app.isInstalled()) {
            if (app.hasUpdate()) {
                holder.stateView.setText(R.string.has_newest_version);
                holder.stateView.setBackgroundColor(resources.getColor(R.color.state_has_newest_version));
            } else {
                holder.stateView.setText(R.string.open);
                holder.stateView.setBackgroundColor(resources.getColor(R.color.state_installed));
            }
        } else if (TextUtils.isEmpty(app.getGooglePlayUrl())) {
            holder.stateView.setText(R.string.download);
            holder.stateView.setBackgroundColor(resources.getColor(R.color.state_download));
        } else {
            holder.stateView.setText(R.string.google_play);
            holder.stateView.setBackgroundColor(resources.getColor(R.color.state_to_google_play));
        }

        holder.summaryView.setText(app.getDescription());

        // Advertising apps and adapters without a callback get no menu. INVISIBLE keeps the
        // button's space.
        if (listener == null || app.isAdvertisingApp()) {
            holder.overflowView.setVisibility(View.INVISIBLE);
        } else {
            holder.overflowView.setVisibility(View.VISIBLE);
            // Each bind creates a listener that holds this row's App, so a recycled row's menu
            // acts on its current app.
            holder.overflowView.setOnClickListener(new OfficialAppMenuClickListener(this, holder, app));
            holder.overflowView.setTag(app);
        }

        // The rating label is visible only for adult apps.
        holder.ratingView.setVisibility(app.isAdult() ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateColumnIndices(Cursor cursor) {
        if (cursor != null) {
            idColumn = cursor.getColumnIndex("_id");
        }
    }

    static class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView summaryView;
        TextView stateView;
        TextView ratingView;
        ImageView overflowView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        if (listener != null) {
            listener.onIndexed(item.getItemId(), selectedApp);
            result = true;
        }

        return result;
    }
}
