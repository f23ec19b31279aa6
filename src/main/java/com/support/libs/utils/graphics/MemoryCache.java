package com.support.libs.utils.graphics;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存，大小以KB计
 */
class MemoryCache extends LruCache<String, BitmapDrawable> {

    final ImageCache imageCache;

    MemoryCache(ImageCache imageCache, int sizeKb) {
        super(sizeKb);
        this.imageCache = imageCache;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
        if (oldValue instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
        }
    }

    @Override
    protected int sizeOf(String key, BitmapDrawable value) {
        int size = ImageCache.getSizeInBytes(value) / 1024;
        return size == 0 ? 1 : size;
    }
}
