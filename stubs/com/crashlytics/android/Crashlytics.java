package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** Stand-in for the Crashlytics crash reporter: logs the keys it is given. */
public class Crashlytics extends Kit {

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        Log.d("Crashlytics", key + "=" + value);
    }
}
