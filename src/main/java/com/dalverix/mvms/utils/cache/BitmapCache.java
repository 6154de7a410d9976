/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string, sized in kilobytes, so the least
 * recently used entries are evicted once their total passes an eighth of the maximum heap.
 */
package com.dalverix.mvms.utils.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded snapshots in memory, by name, up to an eighth of the heap.
 */
public class BitmapCache {

    private static final BitmapCache INSTANCE = new BitmapCache();

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // For example, a 256 MB heap limit gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in KB to match maxKb.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
