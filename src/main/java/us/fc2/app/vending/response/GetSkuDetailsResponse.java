/*
 * Gson model for a SKU-details reply: the errorCode and result envelope plus a list of Sku
 * objects. The list stays null when skuArray is missing, and toString shows only the code and the
 * message.
 */
package us.fc2.app.vending.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.fc2.app.vending.entity.Sku;

public class GetSkuDetailsResponse {
    @SerializedName("errorCode") private int mCode;
    @SerializedName("result") private String mMessage;
    @SerializedName("skuArray") private List<Sku> mSkuArray;
    public GetSkuDetailsResponse() {}
    public String getMessage() {
        return mMessage;
    }
    public int getCode() {
        return mCode;
    }
    public List<Sku> getSkuArray() {
        return mSkuArray;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(mCode).append("] ").append(mMessage);
        return sb.toString();
    }
}
