/*
 * A self-reposting step that pans PictureScrollView back and forth across its image every 50 ms.
 * At each end, offset flips between 0 (forward) and 1 (back), and the view redraws after each
 * move.
 */
package com.valrara.beautiful.widget;

class ScrollAnimationRunnable
  implements Runnable
{
  final PictureScrollView view;

  ScrollAnimationRunnable(PictureScrollView view)
  {
    this.view = view;
  }

  public void run()
  {
    try
    {
      // Both sizes are zero until the bitmap loads, so the step only reschedules and never divides
      // by zero.
      if ((this.view.imageHeight != 0.0F) && (this.view.imageWidth != 0.0F))
      {
        // Reverse the scroll direction when the next step would pass either end of the image
        if (this.view.offset == 0)
        {
          // The step is viewHeight * 0.4 / imageHeight. With a 500x1000 view and a 1200x1200
          // image, the step is about 0.33 and the forward limit is 1200 - 600 = 600.
          if (this.view.scrollOffset + this.view.viewHeight * 0.4F / this.view.imageHeight > this.view.imageWidth - this.view.viewWidth / this.view.viewHeight * this.view.imageHeight)
            this.view.offset = 1;
        }
        else if (this.view.scrollOffset - this.view.viewHeight * 0.4F / this.view.imageHeight < 0.0F)
          this.view.offset = 0;
        if (this.view.offset == 0)
          this.view.scrollOffset = this.view.scrollOffset + this.view.viewHeight * 0.4F / this.view.imageHeight;
        else
          this.view.scrollOffset = this.view.scrollOffset - this.view.viewHeight * 0.4F / this.view.imageHeight;
        this.view.invalidate();
      }
      // Reposts the view's scrollRunnable; an exception above skips this line and stops the loop.
      this.view.postDelayed(this.view.scrollRunnable, 50L);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
