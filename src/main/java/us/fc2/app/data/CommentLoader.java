/*
 * Reads the comments of one app through the content provider, newest first, and maps each row to a
 * Comment. getComments builds the query and walks the cursor, while readComment maps a single row
 * by column name. Because of that, the projection and readComment must list the same columns.
 */
package us.fc2.app.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import us.fc2.app.model.Comment;
import us.fc2.app.provider.AppProvider;

public class CommentLoader implements Comment.Columns {

    private static final String[] columns = {
            "_id",
            "app_id",
            "fc2_id",
            "nick_name",
            "rate",
            "comment",
            "is_developer_comment",
            "created_at"
    };

    /**
     * A null context yields an empty list, not null, and each call returns a new list.
     */
    public static List<Comment> getComments(Context context, long appId, int limit) {
        List<Comment> comments = new ArrayList<>();
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Uri.Builder builder = AppProvider.commentsUri.buildUpon();
            // A positive limit travels to the provider as a limit query parameter on the Uri. Zero
            // or a negative value sends no such parameter.
            if (limit > 0) {
                builder.appendQueryParameter("limit", Integer.toString(limit));
            }
            String where = "app_id = ?";
            String[] parameters = {Long.toString(appId)};
            // Sorting by created_at descending puts the most recent comment at index 0.
            String sortOrder = "created_at DESC";

            Cursor cursor = null;
            try {
                cursor = cr.query(builder.build(), columns, where, parameters, sortOrder);
                // The do/while reads the first row before advancing, and moveToFirst returns false
                // on an empty cursor, so an empty result adds nothing to the list.
                if (cursor.moveToFirst()) {
                    do {
                        Comment comment = readComment(cursor);
                        comments.add(comment);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return comments;
    }

    private static Comment readComment(Cursor cursor) {
        Comment comment = new Comment();
        comment.setCommentId(cursor.getLong(cursor.getColumnIndex("_id")));
        comment.setAppId(cursor.getLong(cursor.getColumnIndex("app_id")));
        comment.setFc2Id(cursor.getString(cursor.getColumnIndex("fc2_id")));
        comment.setUserName(cursor.getString(cursor.getColumnIndex("nick_name")));
        comment.setRating(cursor.getInt(cursor.getColumnIndex("rate")));
        comment.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        comment.setIsDeveloperComment(cursor.getInt(cursor.getColumnIndex("is_developer_comment")));
        comment.setCreateDate(cursor.getLong(cursor.getColumnIndex("created_at")));
        return comment;
    }
}
