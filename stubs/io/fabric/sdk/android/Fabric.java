package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric: starts nothing and logs the kits it is given. */
public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", context.getPackageName() + " " + kit.getClass().getSimpleName());
        }
    }
}
