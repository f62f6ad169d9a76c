/*
 * Notice record that Gson reads from JSON (id, url, body, date) and that toContentValues stores in
 * SQLite. The date arrives as yyyy-MM-dd text and is parsed to epoch milliseconds for create_date.
 * The read date and language are not in the JSON, so callers must set them. A read date of 0 means
 * unread.
 */
package us.fc2.app.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Information implements SQLiteInterface {
    @SerializedName("id")
    private long mId;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("body")
    private String mBody;

    @SerializedName("date")
    private String mDateString;

    /**
     * No JSON key maps to these fields, so both are 0 after parsing until their setters are
     * called.
     */
    private long mCreateDate;
    private long mReadDate;

    private String mLanguage;

    public interface Columns {
        String INFO_ID = "_id";
        String LINK_URL = "url";
        String MESSAGE = "message";
        String CREATE_DATE = "create_date";
        String READ_DATE = "read_date";
        String LANGUAGE = "language";
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getDateString() {
        return mDateString;
    }

    public void setDateString(String date) {
        mDateString = date;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public long getReadDate() {
        return mReadDate;
    }

    public void setReadDate(long readDate) {
        mReadDate = readDate;
    }

    public long getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(long createDate) {
        mCreateDate = createDate;
    }

    /**
     * Any nonzero read date counts as read, even a negative one.
     */
    public boolean isReaded() {
        return 0 != mReadDate;
    }

    @Override
    public String toString() {
        return mDateString + " : " + mBody;
    }

    /**
     * Neither read_date nor the mCreateDate field is written here; create_date comes only from the
     * parsed date string.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.INFO_ID, mId);
        values.put(Columns.LINK_URL, mUrl);
        values.put(Columns.MESSAGE, mBody);
        // A day-only pattern parses to midnight at the start of that day in the device's default
        // time zone, expressed as epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date date = format.parse(mDateString);
            values.put(Columns.CREATE_DATE, date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        values.put(Columns.LANGUAGE, mLanguage);
        return values;
    }
}
