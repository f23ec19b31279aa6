/*
 * Loads the view's image resource off the UI thread as a center-cropped square bitmap. It writes
 * the bitmap, its size and a source rectangle straight into fields of the owning
 * PictureScrollView.
 */
package com.valrara.beautiful.widget;

import com.bumptech.glide.Glide;
import com.support.libs.storage.AppPaths;

class BitmapLoadThread extends Thread
{
  final PictureScrollView view;

  BitmapLoadThread(PictureScrollView view)
  {
    this.view = view;
  }

  public void run()
  {
    try
    {
      // Square target edge is AppPaths.screenHeight capped at 1200, so 1920 gives 1200 and 800
      // gives 800.
      int size = AppPaths.screenHeight <= 1200 ? AppPaths.screenHeight : 1200;
      // get() blocks until Glide delivers the bitmap, which is why this runs on its own thread.
      this.view.bitmap = Glide.with(this.view.context).load(Integer.valueOf(this.view.imageId)).asBitmap().centerCrop().into(size, size).get();
      this.view.imageWidth = this.view.bitmap.getWidth();
      this.view.imageHeight = this.view.bitmap.getHeight();
      this.view.srcRect.set(0, 0, (int)this.view.viewWidth, (int)this.view.imageHeight);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
