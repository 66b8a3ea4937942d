package com.CalraDor.collab8;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache holding at most capacity entries; the least recently used one is dropped
 * first. Safe to use from several threads.
 */
public class BasicBitmapCache {

    private final LruCache<String, Bitmap> mCache;

    public BasicBitmapCache(int capacity) {
        mCache = new LruCache<String, Bitmap>(capacity);
    }

    /**
     * Returns null when the key is not cached.
     */
    public Bitmap loadData(String key) {
        return mCache.get(key);
    }

    /**
     * A null bitmap is not stored.
     */
    public void storeData(String key, Bitmap data) {
        if (data == null)
            return;
        mCache.put(key, data);
    }
}
