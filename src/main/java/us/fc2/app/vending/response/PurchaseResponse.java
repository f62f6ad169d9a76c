/*
 * Gson model for a purchase reply: errorCode, result, a signature string and the Purchase object.
 * PurchaseResponseListener reads the code to choose an outcome and, on code 0, copies the purchase
 * and the signature into its result intent.
 */
package us.fc2.app.vending.response;

import com.google.gson.annotations.SerializedName;

import us.fc2.app.vending.entity.Purchase;

public class PurchaseResponse {
    @SerializedName("errorCode") private int mCode;
    @SerializedName("result") private String mMessage;
    @SerializedName("signature") private String mSignature;
    @SerializedName("purchase") private Purchase mPurchase;
    public PurchaseResponse() {}
    public String getMessage() {
        return mMessage;
    }
    public int getCode() {
        return mCode;
    }
    public String getSignature() {
        return mSignature;
    }
    public Purchase getPurchase() {
        return mPurchase;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(mCode).append("] ").append(mMessage);
        return sb.toString();
    }
}
