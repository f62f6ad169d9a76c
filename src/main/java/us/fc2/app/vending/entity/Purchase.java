/*
 * Holds one purchase as Gson reads it from a server reply, using the annotated key names, and can
 * write it back out as JSON text. toJsonString builds that text by hand rather than through Gson.
 * It passes each string field through escapeJson and writes purchaseState and purchaseTime as bare
 * numbers.
 */
package us.fc2.app.vending.entity;

import com.google.gson.annotations.SerializedName;

public class Purchase {
    @SerializedName("orderId") private String mOrderId;
    @SerializedName("packageName") private String mPackageName;
    @SerializedName("productId") private String mProductId;
    @SerializedName("purchaseTime") private long mPurchaseTime;
    @SerializedName("purchaseState") private int mPurchaseState;
    @SerializedName("developerPayload") private String mDeveloperPayload;
    @SerializedName("purchaseToken") private String mPurchaseToken;
    public Purchase() {}
    public String getOrderId() {
        return mOrderId;
    }
    public String getPackageName() {
        return mPackageName;
    }
    public String getProductId() {
        return mProductId;
    }
    public long getPurchaseTime() {
        return mPurchaseTime;
    }
    public int getPurchaseState() {
        return mPurchaseState;
    }
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
    public String getPurchaseToken() {
        return mPurchaseToken;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(mOrderId).append("]").append(mPackageName)
          .append(" : ").append(mProductId);
        return sb.toString();
    }

    /**
     * Keys are written in alphabetical order. A null string field makes escapeJson return null,
     * which StringBuilder appends as the four letters null, so the key still appears with a quoted
     * value, as "orderId":"null".
     */
    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"developerPayload\":\"").append(escapeJson(mDeveloperPayload)).append("\"")
          .append(",\"orderId\":\"").append(escapeJson(mOrderId)).append("\"")
          .append(",\"packageName\":\"").append(escapeJson(mPackageName)).append("\"")
          .append(",\"productId\":\"").append(escapeJson(mProductId)).append("\"")
          .append(",\"purchaseState\":").append(mPurchaseState)
          .append(",\"purchaseTime\":").append(mPurchaseTime)
          .append(",\"purchaseToken\":\"").append(escapeJson(mPurchaseToken)).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Puts a backslash before a quote or a backslash and writes every char below 0x20 as a
     * backslash-u escape with four hex digits; every other char passes through unchanged. For a
     * tab, 0x10000 | 0x09 is 0x10009, whose hex text 10009 loses its leading 1 to leave 0009.
     * ORing in 0x10000 keeps the leading zeros that plain toHexString would drop.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append("\\u").append(Integer.toHexString(0x10000 | ch).substring(1));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
