/*
 * Draws a translucent mask with holes cut over the highlighted views. setDate unions all highlight
 * bounds into one rectangle, sizes an off-screen bitmap to it and fills that bitmap with the mask
 * colour. onDraw clears each highlight's shape out of the bitmap and draws it at the rectangle's
 * position. It then strokes a wide border around the rectangle so the mask also covers the rest of
 * the screen. With no highlights it paints one full-screen rectangle instead.
 */
package com.valrara.beautiful.widget.guideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.support.libs.utils.CommonUtils;

import java.util.Iterator;
import java.util.List;

public class GuideView extends RelativeLayout {

  private Canvas bitmapCanvas;
  /**
   * Black with alpha 0xb2, which is 178 of 255, about 70% opaque.
   */
  private int maskColor = 0xb2000000;
  private List<Highlight> highlights;
  private Paint paint;
  private RectF targetRect;
  private PorterDuffXfermode clearMode;
  /**
   * Largest gap between the union rectangle and any screen edge; used as the border stroke width.
   */
  private float maxMargin;
  private Bitmap bitmap;

  public GuideView(Context context) {
    super(context);
    initPaint();
  }

  public GuideView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public GuideView(Context context, AttributeSet attrs,
                   int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint();
  }

  private void initPaint() {
    this.clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setColor(this.maskColor);
    // This paint draws both the cleared holes and the border, so the 10px inner blur softens the
    // edges of both.
    this.paint.setMaskFilter(new BlurMaskFilter(10.0F,
        BlurMaskFilter.Blur.INNER));
    this.targetRect = new RectF();
    // 防止下面的view能点击
    setClickable(true);
    // 这句是必加的
    setWillNotDraw(false);
  }

  public void setDate(List<Highlight> highlights) {
    this.highlights = highlights;
    if ((this.highlights == null) || (this.highlights.isEmpty())) {
      this.bitmap = Bitmap.createBitmap(
          CommonUtils.getScreenWidth(getContext()),
          CommonUtils.getScreenHeight(getContext()), Bitmap.Config.ARGB_8888);
    } else {
      Iterator<Highlight> iterator = this.highlights.iterator();
      // RectF.union skips empty rectangles, so a highlight with a null view adds nothing;
      // targetRect is not reset here, so later calls keep enlarging it.
      while (iterator.hasNext())
        this.targetRect
            .union(((Highlight) iterator.next()).getBounds());
      // Example on a 1080x1920 screen with rect (100,300)-(500,700): the gaps are 100, 300, 580
      // and 1220, so maxMargin is 1220.
      this.maxMargin = Math.max(Math.max(this.targetRect.left,
          this.targetRect.top), Math.max(
          CommonUtils.getScreenWidth(getContext())
              - this.targetRect.right,
          CommonUtils.getScreenHeight(getContext())
              - this.targetRect.bottom));
      // A zero width or height means the highlighted views have not been laid out yet, so show()
      // must run after layout or be delayed.
      if ((this.targetRect.width() <= 0.0F)
          || (this.targetRect.height() <= 0.0F)) {
        this.bitmap = Bitmap.createBitmap(10, 10,
            Bitmap.Config.ARGB_8888);
        throw new UnsupportedOperationException("需要高亮的view尚未加载完，请调整适当的时机或者延迟");
      }
      // The bitmap covers only the union rectangle; everything outside it is masked by the border
      // stroke in onDraw.
      this.bitmap = Bitmap.createBitmap(
          (int) this.targetRect.width(),
          (int) this.targetRect.height(), Bitmap.Config.ARGB_8888);
    }
    if (this.bitmap != null) {
      this.bitmapCanvas = new Canvas(this.bitmap);
    } else {
      this.bitmapCanvas = new Canvas();
    }
    this.bitmapCanvas.drawColor(this.maskColor);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if ((this.highlights != null) && (this.highlights.size() > 0)) {
      this.paint.setXfermode(this.clearMode);
      this.paint.setStyle(Paint.Style.FILL);
      Iterator<Highlight> iterator = this.highlights.iterator();
      while (iterator.hasNext()) {
        Highlight highlight = (Highlight) iterator.next();
        RectF bounds = highlight.getBounds();
        // getBounds returns a new RectF on each call, so shifting it into bitmap coordinates
        // leaves the highlight untouched; for example, left 120 minus targetRect.left 100 gives
        // 20.
        bounds.offset(-this.targetRect.left, -this.targetRect.top);
        // Shape 0 is a circle with a radius of half the view's shorter side, 1 a rectangle and 2
        // an oval; any other code cuts no hole.
        switch (highlight.getShape()) {
          default:
            break;
          case 0:
            this.bitmapCanvas.drawCircle(bounds.centerX(), bounds.centerY(), highlight.getRadius(), this.paint);
            break;
          case 1:
            this.bitmapCanvas.drawRect(bounds, this.paint);
            break;
          case 2:
            this.bitmapCanvas.drawOval(bounds, this.paint);
        }
      }
      // The bitmap's holes are already cleared, so it is drawn with no paint at the rectangle's
      // screen position.
      canvas.drawBitmap(bitmap, this.targetRect.left, this.targetRect.top, null);
      this.paint.setXfermode(null);
      this.paint.setStyle(Paint.Style.STROKE);
      // A stroke is centred on its path, so widening the rectangle by half the width puts the
      // inner edge on targetRect and the outer edge maxMargin beyond it; with left 100 and
      // maxMargin 1220 the stroke covers x from about -1120 to 100.
      this.paint.setStrokeWidth(0.1F + this.maxMargin);
      canvas.drawRect(getExpandedRect(this.targetRect), this.paint);
    } else {
      // Without highlights the paint keeps its default fill style and no xfermode, so the whole
      // screen is masked.
      canvas.drawRect(getScreenRect(this.targetRect), this.paint);
    }
  }

  private RectF getScreenRect(RectF rect) {
    RectF screenRect = new RectF();
    screenRect.left = 0.0F;
    screenRect.top = 0.0F;
    screenRect.right = CommonUtils.getScreenWidth(getContext());
    screenRect.bottom = CommonUtils.getScreenHeight(getContext());
    return screenRect;
  }

  /**
   * Grows each side by half of maxMargin, matching the centred stroke drawn in onDraw.
   */
  private RectF getExpandedRect(RectF rect) {
    RectF expandedRect = new RectF();
    expandedRect.left = (rect.left - this.maxMargin / 2.0F);
    expandedRect.top = (rect.top - this.maxMargin / 2.0F);
    expandedRect.right = (rect.right + this.maxMargin / 2.0F);
    expandedRect.bottom = (rect.bottom + this.maxMargin / 2.0F);
    return expandedRect;
  }

  public void recycle() {
    if (this.bitmap != null) {
      this.bitmap.recycle();
      this.bitmap = null;
    }
  }
}
