package us.fc2.app.vending.response;

import com.google.a.a.c;

import us.fc2.app.vending.entity.Purchase;

/**
 * PurchaseResponseListener reads the signature and purchase only on code 0. On other codes they
 * may be null.
 */
public class PurchaseResponse {
    @c(a="errorCode") private int mCode;
    @c(a="result") private String mMessage;
    @c(a="signature") private String mSignature;
    @c(a="purchase") private Purchase mPurchase;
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
