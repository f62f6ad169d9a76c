/*
 * Gson model holding one signature string, read from the "signature" key.
 */
package us.fc2.app.vending.entity;

import com.google.gson.annotations.SerializedName;

public class Signature {
    @SerializedName("signature") private String mSignature;
    public String getSignature() {
        return mSignature;
    }
}
