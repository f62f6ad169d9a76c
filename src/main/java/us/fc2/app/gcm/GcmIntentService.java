/*
 * Turns an incoming push message into a system notification. onHandleIntent checks the
 * notification and adult-content preferences, parses the JSON carried in the "message" extra, and
 * passes its title, body, action, url and icon to showNotification. Each return from
 * onHandleIntent first calls GcmBroadcastReceiver.completeWakefulIntent. showNotification keeps
 * the notification builder and manager in fields that NotificationImageListener also uses. When an
 * icon URL is present, the notification is posted by that listener after the image request ends on
 * the main thread, instead of being posted here.
 */
package us.fc2.app.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import us.fc2.app.AppStore;
import us.fc2.app.MainActivity;
import us.fc2.app.R;
import us.fc2.util.LruBitmapCache;
import us.fc2.util.PreferenceHelper;

/**
 * As an IntentService, onHandleIntent runs on a single worker thread and handles queued intents
 * one after another.
 */
public class GcmIntentService extends IntentService {

    /**
     * Created lazily in showNotification and reused for every message; package-visible so
     * NotificationImageListener can add the large icon and build from the same builder.
     */
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * Starts at 0 for each service instance, so the first notification gets id 1 and later ones
     * get distinct ids instead of replacing each other.
     */
    private AtomicInteger notificationCounter = new AtomicInteger(0);

    public GcmIntentService() {
        // The name passed to IntentService names its worker thread.
        super("GcmIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Log.d(GcmIntentService.class.getSimpleName(), "# onHandleIntent(Intent)");

        final PreferenceHelper helper = new PreferenceHelper(this);
        // When the user never stored this preference, the default comes from a boolean resource.
        boolean isNotificationEnabled =
                helper.getBoolean(
                        R.string.pref_key_notification_enabled,
                        getResources().getBoolean(R.bool.pref_default_notification_enabled)
                );

        // Returning early still completes the wakeful intent, as every return in this method does.
        if(!isNotificationEnabled) {
            Log.e(GcmIntentService.class.getSimpleName(), " Notification disabled.");
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }

        boolean showAdult =
                helper.getBoolean(
                        R.string.pref_key_show_adult,
                        getResources().getBoolean(R.bool.pref_default_show_adult)
                );

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Only MESSAGE_TYPE_MESSAGE is acted on; other message types and empty extras fall through
        // to the completion call at the end.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // The payload is a JSON string in the "message" extra; when it is absent, an
                // analytics event is sent and nothing is shown.
                String message = extras.getString("message");
                if(message == null) {
                    AppStore.tracker.send(new HitBuilders.EventBuilder().setCategory(GcmIntentService.class.getSimpleName()).setAction("Push").setLabel("Message is null.").build());
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }

                Log.d(GcmIntentService.class.getSimpleName(), " GCM : " + message);

                try {
                    JSONObject m = new JSONObject(message);
                    // Every key is optional: a missing string key yields null, and a missing
                    // isAdult counts as false.
                    String action = m.has("action") ? m.getString("action") : null;
                    String url = m.has("url") ? m.getString("url") : null;
                    String body = m.has("message") ? m.getString("message") : null;
                    String title = m.has("title") ? m.getString("title") : null;
                    String icon = m.has("icon") ? m.getString("icon") : null;
                    boolean isAdult = m.has("isAdult") && m.getBoolean("isAdult");

                    // Adult pushes are dropped unless the user enabled adult content in the
                    // preferences.
                    if(isAdult && !showAdult) {
                        Log.e(GcmIntentService.class.getSimpleName(), " Adult apps is not allow.");
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                        return;
                    }
                    showNotification(this, title, body, action, url, icon);
                } catch (JSONException e) {
                    // Malformed JSON is logged and tracked, then control reaches the completion
                    // call below.
                    e.printStackTrace();
                    AppStore.tracker.send(
                            new HitBuilders.EventBuilder().setCategory(GcmIntentService.class.getSimpleName())
                                    .setAction("Push").setLabel("JSONException").build());
                }
            }
        }

        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(final Context context,
                                  String title,
                                  String body,
                                  String action,
                                  String url,
                                  String iconUrl) {
        // Without a body nothing is shown; the title alone is not enough.
        if(body == null) return;

        // Both null and "" titles fall back to the app name.
        if(TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        long when = System.currentTimeMillis();

        // Opens the pushed URL with the pushed action, otherwise the main screen
        Intent resultIntent = null;
        // Both action and url must be non-empty; if either is missing, the notification opens
        // MainActivity instead.
        if(!TextUtils.isEmpty(action) && !TextUtils.isEmpty(url)) {
            resultIntent = new Intent(action, Uri.parse(url));
        }
        if(resultIntent == null) {
            resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity by finishing the activities above it.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        if(notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        if(notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Build Notification.
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        // BigTextStyle shows the whole body when expanded, while setContentText gives the
        // collapsed one-line text.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setWhen(when);
        // Auto-cancel removes the notification once the user taps it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        // The id is taken before the branch so the deferred path posts under the same id that the
        // listener receives.
        final int id = notificationCounter.incrementAndGet();
        // Without an icon the notification is posted right away; otherwise posting is left to
        // NotificationImageListener, which posts on success, on a missing bitmap and on error.
        if (TextUtils.isEmpty(iconUrl)) {
            notificationManager.notify(id, notificationBuilder.build());
        } else {
            RequestQueue requestQueue = AppStore.requestQueue;
            // The image request goes through the shared request queue held by AppStore.
            final ImageLoader imageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
            // ImageLoader must be called on the main thread, not on this service's worker.
            new Handler(Looper.getMainLooper()).post(
                    new NotificationIconRequest(imageLoader, iconUrl, new NotificationImageListener(this, id)));
        }
    }
}
