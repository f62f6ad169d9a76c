/*
 * Category record that Gson fills from JSON and that SQLiteInterface turns into ContentValues for
 * SQLite. The adult flag is kept as an int.
 */
package us.fc2.app.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class Category implements SQLiteInterface {
    @SerializedName("c_name")
    private String mName;

    @SerializedName("c_id")
    private long mId;

    @SerializedName("is_adult")
    private int mIsAdult;

    public interface Columns {
        String CATEGORY_ID = "_id";
        String CATEGORY_NAME = "category_name";
        String IS_ADULT = "is_adult";
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Only 1 counts as adult; any other value, such as 2 or -1, gives false.
     */
    public boolean isAdult() {
        return mIsAdult == 1;
    }

    public void setIsAdult(int isAdult) {
        mIsAdult = isAdult;
    }

    public void setIsAdult(boolean isAdult) {
        mIsAdult = (isAdult) ? 1 : 0;
    }

    @Override
    public String toString() {
        return  "[" + mId + "] " + mName;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // An id of zero or less is left out, so a new category with id 0 yields only the name and
        // is_adult columns.
        if (0 < mId) {
            values.put(Columns.CATEGORY_ID, mId);
        }
        values.put(Columns.CATEGORY_NAME, mName);
        values.put(Columns.IS_ADULT, mIsAdult);
        return values;
    }
}
