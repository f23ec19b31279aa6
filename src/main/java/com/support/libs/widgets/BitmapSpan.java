package com.support.libs.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * 显示一张位图的文字Span，用于把表情文字替换为表情图片；
 * 可以用 instanceof 区分表情与其它图片Span
 */
public class BitmapSpan extends ImageSpan {

    public BitmapSpan(Context context, Bitmap bitmap) {
        super(context, bitmap, ImageSpan.ALIGN_BOTTOM);
    }
}
