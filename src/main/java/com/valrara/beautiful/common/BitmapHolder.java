/*
 * Wraps one Bitmap so it can be passed around and read back later.
 */
package com.valrara.beautiful.common;

import android.graphics.Bitmap;

public class BitmapHolder {
    Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
