package us.fc2.app;

import android.util.Log;

import java.io.IOException;

/**
 * Requests a token through instanceId and hands it to the activity. If the request throws
 * IOException or SecurityException, it is dropped silently and onRegistered is never called.
 */
class GcmRegistrationTask implements Runnable {

    final MainActivity activity;
    final com.google.android.gms.c.a_2 instanceId;

    GcmRegistrationTask(MainActivity activity, final com.google.android.gms.c.a_2 instanceId) {
        this.activity = activity;
        this.instanceId = instanceId;
    }

    @Override
    public void run() {
        try {
            final String instanceToken = instanceId.a(
                    "YOUR_GCM_SENDER_ID");
            MainActivity.access$4900(activity, activity, instanceToken);
            Log.d("MainActivity", "  new registration id received");
            activity.onRegistered();
        } catch (IOException | SecurityException ignore) {
        }
    }
}
