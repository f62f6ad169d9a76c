/*
 * Handles taps in the information grid. It stamps the tapped row's read_date with the current time
 * through the content provider, then opens the row's url, if any, with an ACTION_VIEW intent. The
 * update is keyed by the adapter id, while the url comes from the cursor at the tapped position.
 */
package us.fc2.app.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import us.fc2.app.provider.AppProvider;

class InformationItemClickListener implements AdapterView.OnItemClickListener {
    final InformationListFragment fragment;

    InformationItemClickListener(InformationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        //----------------------------------------------------------------------
        // インフォメーションの既読情報を更新する
        //----------------------------------------------------------------------
        ContentResolver cr = fragment.getActivity().getContentResolver();
        // Milliseconds since the epoch, as given by System.currentTimeMillis.
        ContentValues values = new ContentValues();
        values.put("read_date",
                System.currentTimeMillis());
        // id is the item id the adapter reports for the row, matched against the _id column.
        String where = "_id = " + id;
        cr.update(AppProvider.informationsUri, values, where, null);

        //----------------------------------------------------------------------
        // リスト項目に紐付いたURIが存在する場合はインテントで指定する
        //----------------------------------------------------------------------
        final GridView gridView = (GridView) adapterView;
        // For a cursor adapter the item at a position is the cursor moved to that row, so
        // getString reads the tapped row's url.
        final Cursor cursor = (Cursor) gridView.getItemAtPosition(position);
        String url = cursor
                .getString(cursor.getColumnIndex("url"));

        // Rows with a null or empty url are only marked read.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.startActivity(intent);
        }
    }
}
