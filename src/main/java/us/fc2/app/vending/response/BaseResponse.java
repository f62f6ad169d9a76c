package us.fc2.app.vending.response;

import com.google.a.a.c;

/**
 * mCode is 0 until populated, and 0 is the success code in PurchaseResponseListener.
 */
public class BaseResponse {
    @c(a="errorCode") private int mCode;
    @c(a="result") private String mMessage;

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
