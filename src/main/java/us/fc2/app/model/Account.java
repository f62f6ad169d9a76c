/*
 * Holds the user's nickname and point balance, filled by Gson from the serialized names, and
 * copies both to and from preferences through PreferenceHelper.
 */
package us.fc2.app.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import us.fc2.app.R;
import us.fc2.util.PreferenceHelper;

public class Account {
    @SerializedName("nickname")
    private String mNickname;
    @SerializedName("point")
    private int mPointBalance;

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public int getPointBalance() {
        return mPointBalance;
    }

    public void setPointBalance(int pointBalance) {
        this.mPointBalance = pointBalance;
    }

    public void save(@NonNull Context context) {
        PreferenceHelper helper = new PreferenceHelper(context);
        // A null or empty nickname is not written, so a previously saved one stays; the point
        // balance is always written, even when it is 0.
        if(!TextUtils.isEmpty(mNickname)) {
            helper.putString(R.string.pref_key_fc2_nickname, mNickname);
        }
        helper.putInt(R.string.pref_key_fc2_point, mPointBalance);
    }

    public void load(@NonNull Context context) {
        PreferenceHelper helper = new PreferenceHelper(context);
        // Overwrites both fields; what they hold when nothing was saved depends on
        // PreferenceHelper's getString and getInt.
        mNickname = helper.getString(R.string.pref_key_fc2_nickname);
        mPointBalance = helper.getInt(R.string.pref_key_fc2_point);
    }
}
