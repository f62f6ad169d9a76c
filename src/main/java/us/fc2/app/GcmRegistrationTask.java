package us.fc2.app;

import android.util.Log;

import java.io.IOException;

/**
 * Requests a token through instanceId and hands it to the activity. If the request throws
 * IOException or SecurityException, it is dropped silently and startAccountRegisterService is
 * never called.
 */
class GcmRegistrationTask implements Runnable {

    final MainActivity activity;
    final com.google.android.gms.gcm.GoogleCloudMessaging instanceId;

    GcmRegistrationTask(MainActivity activity, final com.google.android.gms.gcm.GoogleCloudMessaging instanceId) {
        this.activity = activity;
        this.instanceId = instanceId;
    }

    @Override
    public void run() {
        try {
            final String instanceToken = instanceId.register(
                    "YOUR_GCM_SENDER_ID");
            activity.storeRegistration(activity, instanceToken);
            Log.d("MainActivity", "  new registration id received");
            activity.startAccountRegisterService();
        } catch (IOException | SecurityException ignore) {
        }
    }
}
