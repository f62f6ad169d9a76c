/*
 * Gson model for a portal API reply, which can also be built by hand through its setters. A
 * non-empty errors list takes precedence over the other fields. It makes hasError true, makes
 * getResponseCode return 999 whatever code was parsed, and makes toString list the errors instead
 * of the other fields. Raw body text can be attached separately, and toString appends it at the
 * end.
 */
package us.fc2.portal.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApiResponse {

    @SerializedName("message") private String mMessage;
    @SerializedName("code") private int mResponseCode;
    @SerializedName("token") private String mConsumerToken;
    @SerializedName("portal_token") private String mPortalToken;
    @SerializedName("userid") private long mUserId;
    @SerializedName("errors") private List<ApiError> mErrorList;
    
    /**
     * Has no JSON name and is filled through setRawText; toString appends it last when it is
     * non-empty.
     */
    private String mRawText;

    public ApiResponse() {
        
    }
    public String getMessage() {
        return mMessage;
    }
    public void setMessage(String message) {
        this.mMessage = message;
    }
    public int getResponseCode() {
        // The error check comes first, so a response with code 0 and one error reports 999.
        if (mErrorList != null && !mErrorList.isEmpty()) {
            return 999;
        }
        return mResponseCode;
    }
    public void setResponseCode(int responseCode) {
        this.mResponseCode = responseCode;
    }
    public String getConsumerToken() {
        return mConsumerToken;
    }
    public void setConsumerToken(String consumerToken) {
        this.mConsumerToken = consumerToken;
    }
    public long getUserId() {
        return mUserId;
    }
    public void setUserId(long userId) {
        this.mUserId = userId;
    }
    public List<ApiError> getErrors() {
        return mErrorList;
    }
    /**
     * Creates the list on first use, so errors can be added to a response that Gson built without
     * an errors key. The outer class can set the inner ApiError's private fields directly.
     */
    public void addError(int code, String message) {
        ApiError error = new ApiError();
        error.code = code;
        error.message = message;
        if (mErrorList == null) {
            mErrorList = new ArrayList<ApiError>();
        }
        mErrorList.add(error);
    }
    public void setErrors(List<ApiError> errorList) {
        this.mErrorList = errorList;
    }
    public boolean hasError() {
        return mErrorList != null && !mErrorList.isEmpty();
    }
    public void setPortalToken(String portalToken) {
        this.mPortalToken = portalToken;
    }
    public String getPortalToken() {
        return mPortalToken;
    }
    public String getRawText() {
        return mRawText;
    }
    public void setRawText(String rawText) {
        this.mRawText = rawText;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (hasError()) {
            for (ApiError e : mErrorList) {
                sb.append(e.code).append(" : ").append(e.message).append("\n");
            }
        } else {
            String[] labels = {"Message", "Response Code", "Consumer Token", "User ID", "Portal Token"};
            // The code and the user ID go through String.valueOf, so they are never empty and
            // always print, for example as Response Code : 0 when no code was read. Only null or
            // empty message and token values are skipped.
            String[] values = {mMessage, String.valueOf(mResponseCode), mConsumerToken, String.valueOf(mUserId),
                    mPortalToken};
            for (int i=0,len=values.length; i<len; i++) {
                String v = values[i];
                if (!TextUtils.isEmpty(v)) {
                    sb.append(labels[i]).append(" : ").append(v).append("\n");
                }
            }
        }
        if (!TextUtils.isEmpty(mRawText)) {
            sb.append(mRawText);
        }
        return sb.toString();
    }

    /**
     * Non-static inner class holding one entry of the errors array, a code and a message. Its
     * toString gives [code]message with no space between them.
     */
    public class ApiError {
        @SerializedName("code") private int code;
        @SerializedName("message") private String message;
        
        public ApiError() {}
        public int getCode() {
            return code;
        }
        public String getMessage() {
            return message;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(code).append("]").append(message);
            return sb.toString();
        }
    }
}
