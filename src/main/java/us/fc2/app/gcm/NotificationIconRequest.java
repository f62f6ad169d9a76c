package us.fc2.app.gcm;

import com.android.volley.toolbox.ImageLoader;

/** Asks ImageLoader for a notification's icon; it is posted to the main thread. */
class NotificationIconRequest implements Runnable {
    final ImageLoader imageLoader;
    final String iconUrl;
    final NotificationImageListener listener;

    NotificationIconRequest(ImageLoader imageLoader, String iconUrl, NotificationImageListener listener) {
        this.imageLoader = imageLoader;
        this.iconUrl = iconUrl;
        this.listener = listener;
    }

    @Override
    public void run() {
        imageLoader.get(iconUrl, listener);
    }
}
