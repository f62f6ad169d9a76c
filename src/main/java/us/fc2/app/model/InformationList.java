/*
 * Gson wrapper for a page of notices: the "info" array and the "pagination" object, each null when
 * its key is absent.
 */
package us.fc2.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InformationList {
    @SerializedName("pagination")
    private Pagination mPagination;

    @SerializedName("info")
    private List<Information> mInformations;

    public List<Information> getInformations() {
        return mInformations;
    }

    public Pagination getPagination() {
        return mPagination;
    }
}
