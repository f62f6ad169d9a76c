/*
 * Shows apps from a database cursor in app_row rows, building a new App from the cursor's current
 * row on each bind. getView moves the cursor to the requested position, calls newView only when no
 * recycled view is given, and always calls bindView. bindView fills the cached ViewHolder with a
 * Glide icon, plain-text title and description, a state badge and an adult marker. swapCursor
 * closes the cursor it replaces. With a listener set, the overflow button opens a popup, and its
 * item clicks return through onMenuItemClick with the app whose overflow was pressed.
 */
package us.fc2.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.model.App;
import us.fc2.util.IndexedCallback;

public class AppCursorAdapter extends CursorAdapter implements PopupMenu.OnMenuItemClickListener {

    /**
     * Written by CursorAppOverflowClickListener when its popup opens and read by onMenuItemClick.
     */
    App selectedApp;
    private int displayHeight;
    private ScrollSpeedListener scrollListener;
    private LayoutInflater inflater;
    private SparseBooleanArray checkedStates;
    private int selectedPosition = ListView.INVALID_POSITION;
    private IndexedCallback<App> listener;
    private ImageLoader imageLoader;

    public AppCursorAdapter(Context context, Cursor c, boolean autoRequery,
                            ScrollSpeedListener listener) {
        super(context, c, autoRequery);
        Log.d("AppCursorAdapter", "+ AppCursorAdapter(Context, Cursor, boolean, AbsListView.OnScrollListener)");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The Volley loader shares the request queue and bitmap cache held statically in AppStore.
        imageLoader = new ImageLoader(AppStore.requestQueue, AppStore.bitmapCache);
        checkedStates = new SparseBooleanArray();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getHeight is deprecated, hence the suppression; it gives the default display's height in
        // pixels.
        @SuppressWarnings("deprecation") Display disp = manager.getDefaultDisplay();
        displayHeight = disp.getHeight();
        scrollListener = listener;
    }

    public AppCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        // Same as the main constructor but with no scroll listener.
        this(context, c, autoRequery, null);
    }

    public void setListener(IndexedCallback<App> listener) {
        this.listener = listener;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The loader hands back the cursor already held when the screen restarts; it stays as is.
        // Any other current cursor is closed and mCursor cleared first. Super then sees no
        // previous cursor and returns null, so callers never get an old cursor back.
        if (newCursor == mCursor) {
            return null;
        }
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the data is invalid, there is no cursor, or the position is out of range.
        // Otherwise it returns _id read as an int, looking up the column on each call. This moves
        // the shared cursor, which getView tolerates because it repositions the cursor before
        // binding.
        if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor.getInt(mCursor.getColumnIndex("_id"));
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getItemId, this expects a valid, non-null cursor and treats an unreachable
        // position as a state error instead of returning an empty row.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v;
        // A new row is built only when no recycled view is supplied; either way the row is bound
        // below.
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }
        bindView(v, mContext, mCursor);
        return v;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each row gets a ViewHolder tag, which bindView casts back, so every view bound here must
        // come from newView.
        final View view = inflater.inflate(R.layout.app_row, parent, false);

        final ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.image_icon);
        holder.title = (TextView) view.findViewById(R.id.text_title);
        holder.summary = (TextView) view.findViewById(R.id.text_summary);
        holder.state = (TextView) view.findViewById(R.id.text_state);
        holder.overflow = (ImageView) view.findViewById(R.id.btn_overflow);
        holder.rating = (TextView) view.findViewById(R.id.text_rating);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        // A cursor with no columns is left unbound.
        if (cursor.getColumnCount() == 0) {
            return;
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        // The App is built from whichever row the cursor is on; getView has already moved it to
        // the position.
        final App app = new App(cursor);
        final String iconUrl = app.getIconUrl();
        Glide.with(mContext).load(iconUrl).fitCenter().dontAnimate()
                .into(holder.icon);
        // Title and description are set as plain text, without the HTML parsing the list-backed
        // adapter applies.
        holder.summary.setText(app.getDescription());
        holder.summary.setSelected(true);
        holder.title.setText(app.getTitle());
        holder.title.setSelected(true);
        // Without a listener the button is INVISIBLE, keeping its space; both branches run so a
        // recycled row never keeps the other state.
        if (listener != null) {
            holder.overflow.setVisibility(View.VISIBLE);
            holder.overflow.setOnClickListener(new CursorAppOverflowClickListener(this, holder, app));
            holder.overflow.setTag(app);
        } else {
            holder.overflow.setVisibility(View.INVISIBLE);
        }

        final Resources resources = mContext.getResources();
        // The badge is chosen in this order: update, then installed, then price. A price of 0
        // shows free, and any other price is formatted into point_unit.
        if (app.hasUpdate()) {
            holder.state.setText(R.string.update);
            holder.state.setBackgroundColor(resources.getColor(R.color.state_has_newest_version));
        } else if (app.isInstalled(mContext)) {
            holder.state.setText(R.string.installed);
            holder.state.setBackgroundColor(resources.getColor(R.color.state_installed));
        } else {
            final int price = app.getPrice();
            if (price == 0) {
                holder.state.setText(R.string.free);
                holder.state.setBackgroundColor(resources.getColor(R.color.state_to_google_play));
            } else {
                final String priceText = String.format(mContext.getString(R.string.point_unit), price);
                holder.state.setText(priceText);
                holder.state.setBackgroundColor(resources.getColor(R.color.state_advertising));
            }
        }
        // The adult marker is visible only for adult apps.
        holder.rating.setVisibility((app.isAdult()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no listener the item click is returned as not consumed.
        if (listener == null) {
            return false;
        } else {
            listener.onIndexed(item.getItemId(), selectedApp);
            return true;
        }
    }

    /**
     * Holds a row's child views, stored as the row's tag by newView and read back by bindView.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
        TextView state;
        TextView rating;
        ImageView overflow;
    }
}
