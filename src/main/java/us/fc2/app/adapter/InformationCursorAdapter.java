/*
 * Binds rows of a message cursor (columns _id, message, create_date, read_date) to information_row
 * views through a cached ViewHolder. Column indices are looked up in the constructor and again
 * whenever swapCursor installs a cursor, and bindView reads the row by those indices. getView
 * moves the cursor to the position, reuses or inflates a view, then binds it. The state label is
 * visible only for unread messages created within the last ten days.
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

import java.text.DateFormat;
import java.util.Date;

import us.fc2.app.R;

public class InformationCursorAdapter extends CursorAdapter {
  private LayoutInflater inflater;
  private DateFormat dateFormat;
  private int idColumn;
  private int createDateColumn;
  private int readDateColumn;
  private int messageColumn;

  public InformationCursorAdapter(Context context, Cursor c, boolean autoRequery) {
    super(context, c, autoRequery);
    Log.d("InformationCursorAdapter", "+ InformationCursorAdapter");
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Dates are rendered in the device's long date format.
    dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
    updateColumnIndices(c);
  }

  @Override
  public Cursor swapCursor(Cursor newCursor) {
    // Indices are refreshed before the swap so that the next bindView reads the new cursor's
    // columns. A null cursor keeps the previous indices.
    updateColumnIndices(newCursor);
    return super.swapCursor(newCursor);
  }

  @Override
  public long getItemId(int position) {
    long result = 0;
    // Falls back to 0 when data is invalid, there is no cursor, or the position can't be reached.
    if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
      result = mCursor.getInt(idColumn);
    }
    return result;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Throws IllegalStateException when the cursor can't move to the position, instead of binding
    // stale data.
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
    View view = inflater.inflate(R.layout.information_row, parent, false);
    ViewHolder holder = new ViewHolder();
    holder.bodyView = (TextView) view.findViewById(R.id.text_body);
    holder.dateView = (TextView) view.findViewById(R.id.text_date);
    holder.stateView = (TextView) view.findViewById(R.id.text_state);
    view.setTag(holder);

    return view;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // A cursor with no columns binds nothing, so a recycled view keeps its previous text.
    if (cursor.getColumnCount() == 0) {
      return;
    }

    ViewHolder holder = (ViewHolder) view.getTag();

    long createDate = cursor.getLong(createDateColumn);
    String dateString = dateFormat.format(new Date(createDate));
    holder.dateView.setText(dateString);

    String message = cursor.getString(messageColumn);
    holder.bodyView.setText(message);
    // MarqueeがMarqueeであるために必要
    holder.bodyView.setSelected(true);

    long readDate = cursor.getLong(readDateColumn);
    Log.d("InformationCursorAdapter", "  read date : " + readDate);
    // Any positive read_date hides the label. 864000000 ms is 10 × 86,400,000 ms, or ten days. An
    // unread message created 3 days ago shows the label, and one created 12 days ago doesn't.
    if (0 < readDate) {
      holder.stateView.setVisibility(View.GONE);
    } else if (System.currentTimeMillis() - createDate < 864000000) {  // 10日間をピックアップ
      holder.stateView.setVisibility(View.VISIBLE);
    } else {
      holder.stateView.setVisibility(View.GONE);
    }
  }

  /**
   * getColumnIndex returns -1 for a missing column. A null cursor is skipped.
   */
  private void updateColumnIndices(Cursor cursor) {
    if (cursor != null) {
      idColumn = cursor.getColumnIndex("_id");
      messageColumn = cursor.getColumnIndex("message");
      createDateColumn = cursor.getColumnIndex("create_date");
      readDateColumn = cursor.getColumnIndex("read_date");
    }
  }

  static class ViewHolder {
    TextView bodyView;
    TextView dateView;
    TextView stateView;
  }
}
