/*
 * Custom view that, on each draw, builds a rectangular and a circular region from the view size,
 * intersects them and fills the resulting shape with a fixed paint.
 */
package com.valrara.beautiful.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.view.View;

/**
 * 区域（Region）绘制演示：一个矩形和一个圆形区域求交后，把交集部分画出来
 */
public class MyRegionView extends View {
    private final Paint paint = new Paint();

    public MyRegionView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#d05a7e"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // On an 800x600 view the rectangle is (100,75)-(500,300) and the circle below is centred
        // at (400,200) with radius 150, so their intersection spans x 250..500, y 75..300.
        Region rect = new Region(width / 8, height / 8, width * 5 / 8, height / 2);
        Path circle = new Path();
        circle.addCircle(width / 2, height / 3, Math.min(width, height) / 4, Path.Direction.CW);
        Region circleRegion = new Region();
        // setPath needs a clip region; the full view bounds keep the whole circle.
        circleRegion.setPath(circle, new Region(0, 0, width, height));
        rect.op(circleRegion, Region.Op.INTERSECT);
        // A region is a set of rectangles; the iterator hands them out one by one, and filling
        // each draws the whole intersection.
        RegionIterator iterator = new RegionIterator(rect);
        Rect r = new Rect();
        while (iterator.next(r)) {
            canvas.drawRect(r, paint);
        }
    }
}
