/*
 * Finishes a notification whose posting waited for an icon download. On a response with a bitmap
 * it sets that bitmap as the large icon. In every case, including a null bitmap or an error, it
 * posts the notification under the stored id, using the builder and manager fields of the
 * GcmIntentService passed in.
 */
package us.fc2.app.gcm;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class NotificationImageListener implements ImageLoader.ImageListener {
    final GcmIntentService service;
    final int notificationId;

    NotificationImageListener(GcmIntentService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley's ImageLoader can first call onResponse with an immediate, bitmap-less container
        // while the request is still running; that call takes the else branch and posts without
        // the large icon.
        if (response != null && response.getBitmap() != null) {
            service.notificationBuilder.setLargeIcon(response.getBitmap());
            service.notificationManager.notify(notificationId, service.notificationBuilder.build());
        } else {
            service.notificationManager.notify(notificationId, service.notificationBuilder.build());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.notificationManager.notify(notificationId, service.notificationBuilder.build());
    }
}
