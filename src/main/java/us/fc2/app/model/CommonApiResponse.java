/*
 * Common status envelope of API replies, which Gson reads from error_code and result.
 */
package us.fc2.app.model;

import com.google.gson.annotations.SerializedName;

public class CommonApiResponse {
    private static final int ERROR_AUTHORIZATION_FAIL = 6001;

    @SerializedName("error_code")
    private int mResponseCode = -1;

    @SerializedName("result")
    private String mMessage;

    public boolean hasError() {
        return mResponseCode != 0;
    }

    public boolean isAuthorizationError() {
        return mResponseCode == ERROR_AUTHORIZATION_FAIL;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public String toString() {
        return "[" + mResponseCode + "] " + mMessage;
    }
}
