/*
 * Shows comments from a cursor in comment_row rows. Each row has the nickname, or the default user
 * name when it is empty, plus the comment text, a star rating and the creation time. Column
 * indices are cached in swapCursor before the cursor is handed to super, and getItemId and
 * bindView read by those indices. For developer comments the rating bar is hidden.
 */
package us.fc2.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import us.fc2.app.R;

public class CommentCursorAdapter extends CursorAdapter {

    private int idColumn;
    private int nickNameColumn;
    private int ratingColumn;
    private int commentColumn;
    private int createdAtColumn;
    private int isDeveloperColumn;
    private LayoutInflater inflater;
    /**
     * Read once from resources in the constructor and reused on every bind.
     */
    private String defaultUserName;

    public CommentCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        Log.d("CommentCursorAdapter", "+ CommentCursorAdapter");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultUserName = context.getString(R.string.default_user_name);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Indices must be current before super swaps the cursor in and notifies observers, since
        // the binds that follow read them.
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
        // Expects a cursor to be present; an unreachable position is a state error rather than an
        // empty row.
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
        final View view = inflater.inflate(R.layout.comment_row, null);

        final ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(R.id.text_name);
        holder.comment = (TextView) view.findViewById(R.id.text_comment);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        holder.date = (TextView) view.findViewById(R.id.text_date);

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
        final String nickName = cursor.getString(nickNameColumn);
        // isEmpty is true for both null and "", so either shows the default name.
        if (TextUtils.isEmpty(nickName)) {
            holder.name.setText(defaultUserName);
        } else {
            holder.name.setText(nickName);
        }
        final String comment = cursor.getString(commentColumn);
        holder.comment.setText(comment);

        // The rating is read as a float and passed to the bar as its rating.
        final float rating = cursor.getFloat(ratingColumn);
        holder.ratingBar.setRating(rating);

        // created_at is read as milliseconds since the epoch, which is what DateUtils expects.
        final long createdAt = cursor.getLong(createdAtColumn);
        holder.date.setText(DateUtils.getRelativeTimeSpanString(mContext, createdAt));
        // Only a value of exactly 1 hides the bar; 0 or any other value shows it. Both branches
        // run because rows are recycled.
        if (cursor.getInt(isDeveloperColumn) == 1) {
            holder.ratingBar.setVisibility(View.INVISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateColumnIndices(Cursor c) {
        if (c != null) {
            // A column missing from the cursor gives -1 here.
            idColumn = c.getColumnIndex("_id");
            nickNameColumn = c.getColumnIndex("nick_name");
            ratingColumn = c.getColumnIndex("rate");
            commentColumn = c.getColumnIndex("comment");
            createdAtColumn = c.getColumnIndex("created_at");
            isDeveloperColumn = c.getColumnIndex("is_developer_comment");
        }
    }

    /**
     * Holds a row's child views, stored as the row tag by newView.
     */
    static class ViewHolder {
        TextView comment;
        TextView name;
        RatingBar ratingBar;
        TextView date;
    }
}
