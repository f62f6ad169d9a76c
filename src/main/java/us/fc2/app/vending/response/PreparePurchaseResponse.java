/*
 * Gson model for a reply that carries one Sku next to the errorCode and result envelope. getSku
 * returns null when the sku key is missing, and toString prints only [code] message.
 */
package us.fc2.app.vending.response;

import com.google.gson.annotations.SerializedName;

import us.fc2.app.vending.entity.Sku;

public class PreparePurchaseResponse {
    @SerializedName("errorCode") private int mCode;
    @SerializedName("result") private String mMessage;
    @SerializedName("sku") private Sku mSku;
    public PreparePurchaseResponse() {}
    public String getMessage() {
        return mMessage;
    }
    public int getCode() {
        return mCode;
    }
    public Sku getSku() {
        return mSku;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(mCode).append("] ").append(mMessage);
        return sb.toString();
    }
}
