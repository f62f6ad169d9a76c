/*
 * Gson model for a purchase-listing reply: the errorCode and result envelope, plus lists of SKUs,
 * purchases and signature strings, and a continuation token. Any list missing from the JSON stays
 * null, so its getter then returns null rather than an empty list. toString shows only the code
 * and the message.
 */
package us.fc2.app.vending.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.fc2.app.vending.entity.Purchase;
import us.fc2.app.vending.entity.Sku;

public class GetPurchasesResponse {
    @SerializedName("errorCode") private int mCode;
    @SerializedName("result") private String mMessage;
    @SerializedName("skuArray") private List<Sku> mSkuArray;
    @SerializedName("purchaseArray") private List<Purchase> mPurchaseArray;
    @SerializedName("signatureArray") private List<String> mSignatureArray;
    @SerializedName("continuationToken") private String mContinuationToken;
    public GetPurchasesResponse() {}
    public String getMessage() {
        return mMessage;
    }
    public int getCode() {
        return mCode;
    }
    public List<Sku> getSkuArray() {
        return mSkuArray;
    }
    public List<Purchase> getPurchaseArray() {
        return mPurchaseArray;
    }
    public List<String> getSignatureArray() {
        return mSignatureArray;
    }
    public String getContinuationToken() {
        return mContinuationToken;
    }
    /**
     * TextUtils.isEmpty is true for both null and the empty string, so a missing token and an
     * empty one both give false.
     */
    public boolean hasContinuationToken() {
        return !TextUtils.isEmpty(mContinuationToken);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(mCode).append("] ").append(mMessage);
        return sb.toString();
    }
}
