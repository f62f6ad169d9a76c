/*
 * Gson wrapper that maps the JSON "category" array onto a list of Category objects.
 */
package us.fc2.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryList {
    @SerializedName("category")
    private List<Category> mCategoryList;

    /**
     * Null when "category" was absent.
     */
    public List<Category> getCategoryList() {
        return mCategoryList;
    }

}
