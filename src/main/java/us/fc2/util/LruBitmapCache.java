/*
 * Serves as Volley's ImageLoader image cache, keyed by request URL. It sits on a byte-sized LRU
 * cache that evicts the least recently used bitmaps once the budget is passed.
 */
package us.fc2.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruBitmapCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> cache;

    public LruBitmapCache() {
        // The default budget is 20 * 1024 * 1024 = 20,971,520 bytes, measured by
        // BitmapSizeCache.sizeOf.
        this(20 * 1024 * 1024);
    }

    public LruBitmapCache(int maxSize) {
        cache = new BitmapSizeCache(maxSize);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
