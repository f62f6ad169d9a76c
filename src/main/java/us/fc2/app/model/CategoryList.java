package us.fc2.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps the "category" array of the API response.
 */
public class CategoryList {
    @SerializedName("category")
    private List<Category> mCategoryList;

    /**
     * Returns the categories, not comments; null when "category" was absent.
     */
    public List<Category> getCommentList() {
        return mCategoryList;
    }

}
