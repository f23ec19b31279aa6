package com.valrara.beautiful.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.support.libs.storage.AppPaths;

class BitmapLoadThread extends Thread
{
  final PictureScrollView view;

  BitmapLoadThread(PictureScrollView paramPictureScrollView)
  {
    this.view = paramPictureScrollView;
  }

  public void run()
  {
    try
    {
      int j = AppPaths.screenHeight <= 1200 ? AppPaths.screenHeight : 1200;
      this.view.bitmap = ((Bitmap)Glide.with((Context)this.view.context).load(Integer.valueOf(this.view.imageId)).asBitmap().centerCrop().into(j, j).get());
      this.view.imageWidth = this.view.bitmap.getWidth();
      this.view.imageHeight = this.view.bitmap.getHeight();
      this.view.srcRect.set(0, 0, (int)this.view.viewWidth, (int)this.view.imageHeight);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
