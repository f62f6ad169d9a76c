package us.fc2.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "pagination" block of a paged list: the offset of the page's first item, the page count
 * and the page number.
 */
public class Pagination {
    @SerializedName("start")
    private int mStart;
    @SerializedName("total_page")
    private int mTotalPage;
    @SerializedName("current_page")
    private int mCurrentPage;

    public int getStart() {
        return mStart;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }
}
