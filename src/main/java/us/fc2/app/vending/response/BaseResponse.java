/*
 * Gson model of the shared reply envelope, made of errorCode and result. A missing errorCode
 * leaves the int at 0, and toString prints the pair as [code] message.
 */
package us.fc2.app.vending.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("errorCode") private int mCode;
    @SerializedName("result") private String mMessage;

    public BaseResponse() {}
    public String getMessage() {
        return mMessage;
    }
    public int getCode() {
        return mCode;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(mCode).append("] ").append(mMessage);
        return sb.toString();
    }
}
