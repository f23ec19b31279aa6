package com.support.libs.utils.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 不再被缓存也不再显示时回收位图的BitmapDrawable
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int cacheRefCount = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        checkState();
    }

    private synchronized void checkState() {
        Bitmap bitmap = getBitmap();
        if (cacheRefCount <= 0 && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
