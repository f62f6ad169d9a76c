/*
 * Sizes the LRU cache in bytes instead of by entry count. Each bitmap weighs its row byte count
 * times its height, so maxSize is a byte budget; a 100-row bitmap with 400 bytes per row counts as
 * 40,000.
 */
package us.fc2.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapSizeCache extends LruCache<String, Bitmap> {
    BitmapSizeCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmapSize(key, bitmap);
    }

    protected int bitmapSize(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
