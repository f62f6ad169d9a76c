package us.fc2.app;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Requests a registration id through gcm and hands it to the activity. If the request throws
 * IOException or SecurityException, it is dropped silently and startAccountRegisterService is
 * never called.
 */
class GcmRegistrationTask implements Runnable {

    final MainActivity activity;
    final GoogleCloudMessaging gcm;

    GcmRegistrationTask(MainActivity activity, final GoogleCloudMessaging gcm) {
        this.activity = activity;
        this.gcm = gcm;
    }

    @Override
    public void run() {
        try {
            final String registrationId = gcm.register(
                    "YOUR_GCM_SENDER_ID");
            activity.storeRegistration(activity, registrationId);
            Log.d("MainActivity", "  new registration id received");
            activity.startAccountRegisterService();
        } catch (IOException | SecurityException ignore) {
        }
    }
}
