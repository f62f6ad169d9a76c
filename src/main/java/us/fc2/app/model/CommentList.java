/*
 * Gson wrapper for a page of reviews: the "comments" array plus a "pagination" object. Either
 * getter returns null when its key was absent.
 */
package us.fc2.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentList {
    @SerializedName("comments")
    private List<Comment> mCommentList;

    @SerializedName("pagination")
    private Pagination mPagination;

    public List<Comment> getCommentList() {
        return mCommentList;
    }

    public Pagination getPagination() {
        return mPagination;
    }
}
