package app.velvelio.helpers;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded images, keyed by their url or path. The size is counted in kilobytes,
 * and the least recently used images are dropped first.
 */
public class ImagesCache extends LruCache<String, Bitmap> {

    public ImagesCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && get(key) == null) {
            put(key, bitmap);
        }
    }

    /**
     * With addToCache the read counts as a use and keeps the image among the recent ones;
     * without it the cache order is left as it is.
     */
    public Bitmap getBitmapFromMemCache(String key, boolean addToCache) {
        if (key == null) {
            return null;
        }
        return addToCache ? get(key) : snapshot().get(key);
    }
}
