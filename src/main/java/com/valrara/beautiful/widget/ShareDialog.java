/*
 * A bottom sheet that shows a grid of share channels. Tapping a cell sends the stored content to a
 * channel chosen by the cell's position, reports the position to the PageSelectListener, then
 * closes the dialog. setShareContent must run before any tap, because each share path reads the
 * params it builds. The QQ, Moments and Weibo paths copy those fields into fresh params shaped for
 * each platform. Without an image URL, the app logo is saved to a fixed file and shared from
 * there.
 */
package com.valrara.beautiful.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.adapter.ShareChannelAdapter;
import com.valrara.beautiful.model.ShareContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareDialog extends Dialog
{
  protected Context context;
  /**
   * onItemClick calls this without a null check, so a listener must be passed in.
   */
  protected ShareDialog.PageSelectListener callback;
  private GridView shareGridView;
  /**
   * Null until setShareContent runs with non-null content.
   */
  private Platform.ShareParams shareParams;
  /**
   * The fallback path in shareTo sets this only when it is non-null; the named paths pass it on as
   * is.
   */
  private PlatformActionListener listener;

  public void setListener(PlatformActionListener listener)
  {
    this.listener = listener;
  }

  public ShareDialog(Context context, ShareDialog.PageSelectListener pageSelectListener)
  {
    super(context, R.style.Theme_Dialog_From_Bottom);
    this.context = context;
    setCanceledOnTouchOutside(true);
    setCancelable(true);
    this.callback = pageSelectListener;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // getLayoutId is protected so a subclass can supply another layout, which must still contain
    // share_gridview and btn_cancel.
    setContentView(getLayoutId());
    setWindowLayout();
    this.shareGridView = findViewById(R.id.share_gridview);
    this.shareGridView.setAdapter(new ShareChannelAdapter(this.context, null, R.layout.share_item));
    this.shareGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ShareDialog.this.dismiss();
      }
    });
    this.shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // shareTo may already dismiss the dialog when no platform is found; the callback still
        // runs afterwards with the same position.
        ShareDialog.this.shareTo(position);
        ShareDialog.this.callback.onPageSelected(position);
        ShareDialog.this.dismiss();
      }
    });
  }

  protected int getLayoutId()
  {
    return R.layout.share_layout;
  }

  private void setWindowLayout()
  {
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
    layoutParams.width = displayMetrics.widthPixels;
    // Height is two fifths of the screen, dividing first in integers: 1920 / 5 * 2 = 768, and 1001
    // / 5 * 2 = 400.
    layoutParams.height = (displayMetrics.heightPixels / 5 * 2);
    layoutParams.gravity = Gravity.BOTTOM;
    window.setAttributes(layoutParams);
  }

  public void setShareContent(ShareContent shareContent)
  {
    // Name maps to title, phone to text, address to URL and email to image URL. Only a missing
    // name is replaced, by an empty title, and a null argument keeps earlier params.
    if (shareContent != null)
    {
      Platform.ShareParams params = new Platform.ShareParams();
      params.setShareType(1);
      params.setShareType(4);
      String name = shareContent.getName();
      params.setTitle(TextUtils.isEmpty(name) ? "" : name);
      params.setText(shareContent.getPhone());
      params.setUrl(shareContent.getAddress());
      params.setImageUrl(shareContent.getEmail());
      this.shareParams = params;
    }
  }

  private void shareTo(int position)
  {
    // Positions 0, 1, 2 and 4 go to fixed handlers. Position 3 and any other position take the
    // lookup through getPlatformName, which names only 3 among the positions that reach it.
    if (position == 1)
      shareToQq();
    else if (position == 2)
      shareToWechatMoments();
    else if (position == 4)
      showReportSuccess();
    else if (position == 0)
      shareToWeibo();
    else
    {
      Platform platform = ShareSDK.getPlatform(this.context, getPlatformName(position));
      if (platform == null)
      {
        // No platform object came back for the name, so the user is told and the dialog closes.
        ToastUtils.showText(this.context, "找不到对应的app");
        dismiss();
      }
      else
      {
        if (this.listener != null)
          platform.setPlatformActionListener(this.listener);
        platform.share(this.shareParams);
      }
    }
  }

  private String getPlatformName(int position)
  {
    // A case yields a name only if its package is installed, so position 3 without that package,
    // or any position outside 0 to 3, returns null.
    String platformName = "";
    switch (position)
    {
    case 3:
      if (isAppInstalled(this.context, "com.tencent.mm"))
        platformName = "Wechat";
      break;
    case 2:
      if (isAppInstalled(this.context, "com.tencent.mm"))
        platformName = "WechatMoments";
      break;
    case 1:
      if (isAppInstalled(this.context, "com.tencent.mobileqq"))
        platformName = "QQ";
      break;
    case 0:
      if (isAppInstalled(this.context, "com.sina.weibo"))
        platformName = "SinaWeibo";
      break;
    }
    return TextUtils.isEmpty(platformName) ? null : platformName;
  }

  private void showReportSuccess()
  {
    ToastUtils.showText(this.context, "举报成功");
  }

  private void shareToQq()
  {
    if (isAppInstalled(this.context, "com.tencent.mobileqq"))
    {
      Platform.ShareParams params = new Platform.ShareParams();
      params.setTitle(this.shareParams.getTitle());
      params.setTitleUrl(this.shareParams.getUrl());
      params.setText(this.shareParams.getText());
      if (TextUtils.isEmpty(this.shareParams.getImageUrl()))
      {
        // There is no remote image, so the logo file must exist before its path is used.
        saveLogoToFile();
        params.setImagePath(AppPaths.shareImagePath);
      }
      else
      {
        params.setImageUrl(this.shareParams.getImageUrl());
      }
      params.setComment("我对此分享内容的评论");
      params.setSiteUrl(this.shareParams.getUrl());
      Platform platform = ShareSDK.getPlatform(this.context, "QQ");
      platform.setPlatformActionListener(this.listener);
      platform.share(params);
    }
    else
    {
      ToastUtils.showText(this.context, "找不到对应的app");
    }
  }

  // Writes the app logo to the share image path so a picture can be shared when no image URL is set
  private void saveLogoToFile()
  {
    File logoFile = new File(AppPaths.shareImagePath);
    // The logo is written only once: later calls find the file and skip, so a changed logo
    // resource won't replace it.
    if (!logoFile.exists())
    {
      FileOutputStream outputStream = null;
      try
      {
        Bitmap logoBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_logo);
        // Makes sure picDir exists before the stream is opened.
        new File(AppPaths.picDir).mkdirs();
        outputStream = new FileOutputStream(logoFile.getAbsolutePath());
        logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.flush();
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      catch (OutOfMemoryError error)
      {
        // Decoding can throw OutOfMemoryError; it is caught so the share call still goes ahead.
        error.printStackTrace();
      }
      finally
      {
        // Runs on every exit, including the return after flush, so an opened stream gets closed.
        if (outputStream != null)
          try
          {
            outputStream.close();
          }
          catch (IOException ignored)
          {
          }
      }
    }
  }

  private void shareToWechatMoments()
  {
    if (isAppInstalled(this.context, "com.tencent.mm"))
    {
      Platform.ShareParams params = new Platform.ShareParams();
      params.setShareType(4);
      String title = this.shareParams.getTitle();
      if (TextUtils.isEmpty(title))
        title = this.shareParams.getText();
      // Titles over 33 characters are cut to 30 plus three dots, so a 40-character title becomes
      // 33 and one of exactly 33 is kept.
      if (title.length() > 33)
        title = title.substring(0, 30) + "...";
      params.setTitle(title);
      params.setText(this.shareParams.getText());
      params.setUrl(this.shareParams.getUrl());
      String imageUrl = this.shareParams.getImageUrl();
      if (TextUtils.isEmpty(imageUrl))
      {
        saveLogoToFile();
        params.setImagePath(AppPaths.shareImagePath);
      }
      else
      {
        params.setImageUrl(imageUrl);
      }
      Platform platform = ShareSDK.getPlatform(this.context, WechatMoments.NAME);
      platform.setPlatformActionListener(this.listener);
      platform.share(params);
    }
    else
    {
      ToastUtils.showText(this.context, "找不到对应的app");
    }
  }

  private void shareToWeibo()
  {
    if (isAppInstalled(this.context, "com.sina.weibo"))
    {
      Platform.ShareParams params = new Platform.ShareParams();
      params.setTitle(this.shareParams.getTitle());
      params.setTitleUrl(this.shareParams.getUrl());
      // A fixed hashtag is prefixed, and text over 100 characters is cut to its first 100 before
      // the URL is appended; for example, 130 characters become the first 100 followed by the URL.
      String text = "#美肤有心计# " + this.shareParams.getText();
      if (text.length() > 100)
        params.setText(text.substring(0, 100) + this.shareParams.getUrl());
      else
        params.setText(text + this.shareParams.getUrl());
      params.setImageUrl(this.shareParams.getImageUrl());
      params.setComment("我对此分享内容的评论");
      params.setSite(this.shareParams.getTitle());
      params.setSiteUrl(this.shareParams.getUrl());
      Platform platform = ShareSDK.getPlatform(this.context, "SinaWeibo");
      platform.setPlatformActionListener(this.listener);
      platform.share(params);
    }
    else
    {
      ToastUtils.showText(this.context, "找不到对应的app");
    }
  }

  public static boolean isAppInstalled(Context context, String packageName)
  {
    // Any lookup exception counts as not installed, because getInstalledPackageInfo turns it into
    // null.
    return getInstalledPackageInfo(context, packageName) != null;
  }

  public static PackageInfo getInstalledPackageInfo(Context context, String packageName)
  {
    try
    {
      // Flag 0 asks for basic package info only; a missing package throws and falls through to
      // null.
      return context.getPackageManager().getPackageInfo(packageName, 0);
    }
    catch (Exception e)
    {
    }
    return null;
  }

  public static abstract interface PageSelectListener
  {
    public abstract void onPageSelected(int position);
  }
}
