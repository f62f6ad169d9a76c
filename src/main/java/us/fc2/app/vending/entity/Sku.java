/*
 * Holds one product's details as read by Gson and can render them back as JSON, with every field
 * written as a quoted string. toString gives a short productId : title - price line for logs.
 */
package us.fc2.app.vending.entity;

import com.google.gson.annotations.SerializedName;

public class Sku {
    @SerializedName("productId") private String mProductId;
    @SerializedName("type") private String mType;
    @SerializedName("title") private String mTitle;
    @SerializedName("price") private String mPrice;
    @SerializedName("description") private String mDescription;
    
    public Sku() {}
    
    public String getProductId() {
        return mProductId;
    }
    public String getType() {
        return mType;
    }
    public String getTitle() {
        return mTitle;
    }
    public String getPrice() {
        return mPrice;
    }
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mProductId).append(" : ").append(mTitle).append(" - ").append(mPrice);
        return sb.toString();
    }

    /**
     * Keys keep declaration order here, not alphabetical order, and all five values are quoted. A
     * null field comes out as the quoted text null.
     */
    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"productId\":\"").append(escapeJson(mProductId)).append("\"")
          .append(",\"type\":\"").append(escapeJson(mType)).append("\"")
          .append(",\"title\":\"").append(escapeJson(mTitle)).append("\"")
          .append(",\"price\":\"").append(escapeJson(mPrice)).append("\"")
          .append(",\"description\":\"").append(escapeJson(mDescription)).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Quote and backslash get a backslash in front, and control chars below 0x20 become a
     * backslash-u escape with four hex digits. A newline (0x0A) becomes backslash u000a, in
     * lowercase because Integer.toHexString writes lowercase digits.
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
