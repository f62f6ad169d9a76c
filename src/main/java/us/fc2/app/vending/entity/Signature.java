package us.fc2.app.vending.entity;

import com.google.a.a.c;

/**
 * Holds one signature string; it has no setter and no constructor argument.
 */
public class Signature {
    @c(a="signature") private String mSignature;
    public String getSignature() {
        return mSignature;
    }
}
