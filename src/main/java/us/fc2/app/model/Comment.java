/*
 * Review record that Gson fills from JSON and that toContentValues turns into SQLite
 * ContentValues. The server sends the creation time as text, and toContentValues parses it into
 * epoch milliseconds for the created_at column. The separate mCreateDate field is reached only
 * through its own accessors. Comment text is unescaped from HTML entities on its way into the
 * database.
 */
package us.fc2.app.model;

import android.content.ContentValues;

import org.apache.commons.lang3.StringEscapeUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Comment implements SQLiteInterface {
    @SerializedName("review_id")
    private long mCommentId;

    @SerializedName("app_id")
    private long mAppId;

    @SerializedName("fc2_id")
    private String mFc2Id;

    @SerializedName("nick_name")
    private String mUserName;

    @SerializedName("rate")
    private int mRating;

    @SerializedName("comment")
    private String mComment;

    /**
     * No JSON key maps to this field, so it stays 0 after parsing unless setCreateDate is called;
     * toContentValues never reads it.
     */
    private long mCreateDate;

    @SerializedName("created_at")
    private String mCreateDateString;

    /**
     * Stays 0 when is_owner is absent from the JSON, because Gson uses the implicit default
     * constructor, which runs this initializer. isDeveloperComment treats only 1 as true.
     */
    @SerializedName("is_owner")
    private int mIsDeveloperComment = 0;


    public interface Columns {
        String COMMENT_ID = "_id";
        String APP_ID = "app_id";
        String FC2_ID = "fc2_id";
        String USER_NAME = "nick_name";
        String RATING = "rate";
        String COMMENT = "comment";
        String CREATE_DATE = "created_at";
        String IS_DEVELOPER_COMMENT = "is_developer_comment";
    }


    public long getCommentId() {
        return mCommentId;
    }

    public void setCommentId(long commentId) {
        mCommentId = commentId;
    }

    public long getAppId() {
        return mAppId;
    }

    public void setAppId(long appId) {
        mAppId = appId;
    }

    public String getFc2Id() {
        return mFc2Id;
    }

    public void setFc2Id(String fc2Id) {
        mFc2Id = fc2Id;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        mRating = rating;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public void setCreateDate(long date) {
        mCreateDate = date;
    }

    public long getCreateDate() {
        return mCreateDate;
    }

    public void setIsDeveloperComment(int isDeveloperComment) {
        mIsDeveloperComment = isDeveloperComment;
    }

    public boolean isDeveloperComment() {
        return mIsDeveloperComment == 1;
    }

    /**
     * Sets the raw date string, which toContentValues parses.
     */
    public void setCreateDateString(String dateString) {
        mCreateDateString = dateString;
    }


    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.COMMENT_ID, mCommentId);
        values.put(Columns.APP_ID, mAppId);
        values.put(Columns.FC2_ID, mFc2Id);
        values.put(Columns.USER_NAME, mUserName);
        values.put(Columns.RATING, mRating);
        // The comment column gets the value returned by StringEscapeUtils.unescapeHtml4, not the
        // raw mComment.
        values.put(Columns.COMMENT, StringEscapeUtils.unescapeHtml4(mComment));
        values.put(Columns.IS_DEVELOPER_COMMENT, mIsDeveloperComment);

        // A new formatter is made on each call. Text shaped like yyyy-MM-dd HH:mm:ss is read in
        // the device's default time zone and becomes milliseconds since the epoch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        try {
            Date date = format.parse(mCreateDateString);
            values.put(Columns.CREATE_DATE, date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return values;
    }
}
