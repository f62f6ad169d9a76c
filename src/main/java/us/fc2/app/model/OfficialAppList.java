/*
 * Gson wrapper mapping the "official_apps" array to a list. The setter lets callers replace that
 * list after parsing.
 */
package us.fc2.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfficialAppList {
    @SerializedName("official_apps")
    private List<OfficialApp> mAppList;

    public List<OfficialApp> getAppList() {
        return mAppList;
    }

    public void setAppList(List<OfficialApp> appList) {
        mAppList = appList;
    }
}
