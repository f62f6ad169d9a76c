/*
 * Gson target for one page of an app listing: the "apps" array and its "pagination" block, exposed
 * only through getters.
 */
package us.fc2.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppList {
    @SerializedName("apps")
    private List<App> mApps;
    @SerializedName("pagination")
    private Pagination mPagination;

    public List<App> getApps() {
        return mApps;
    }

    public Pagination getPagination() {
        return mPagination;
    }
}
