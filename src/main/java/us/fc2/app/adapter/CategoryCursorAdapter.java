/*
 * Lists category names from a cursor, one category_row per row. The positions of the _id and
 * category_name columns are looked up in swapCursor and cached, so getItemId and bindView read by
 * index with no name lookups.
 */
package us.fc2.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.fc2.app.R;

public class CategoryCursorAdapter extends CursorAdapter {

    /**
     * Indices come from the last non-null cursor passed to swapCursor; a missing column gives -1.
     */
    private int idColumn;
    private int nameColumn;
    private LayoutInflater inflater;

    public CategoryCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        Log.d("CategoryCursorAdapter", "+ CategoryCursorAdapter");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Indices are refreshed before super swaps the cursor in, because super notifies observers
        // and the binds that follow read these indices.
        updateColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the data is invalid, there is no cursor, or the position cannot be
        // reached.
        if (mDataValid &&
                mCursor != null &&
                mCursor.moveToPosition(position)) {
            return mCursor.getInt(idColumn);
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Expects a cursor to be present; a position the cursor cannot reach is treated as a state
        // error.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v;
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
        final View view = inflater.inflate(R.layout.category_row, parent, false);

        final ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(R.id.text_name);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A cursor with no columns is left unbound.
        if (cursor.getColumnCount() == 0) {
            return;
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        final String name = cursor.getString(nameColumn);
        holder.name.setText(name);
    }

    private void updateColumnIndices(Cursor c) {
        // A null cursor leaves the previous indices in place; there are no rows to bind then.
        if (c != null) {
            idColumn = c.getColumnIndex("_id");
            nameColumn = c.getColumnIndex("category_name");
            Log.d("CategoryCursorAdapter",
                    "  index : id = " + idColumn +
                            ", name = " + nameColumn);
        }
    }

    /**
     * Holds the row's name view, stored as the row tag by newView.
     */
    static class ViewHolder {
        TextView name;
    }
}
