package com.valrara.beautiful.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
  protected ShareDialog.PageSelectListener callback;
  private GridView shareGridView;
  private Platform.ShareParams shareParams;
  private PlatformActionListener listener;

  public void setListener(PlatformActionListener paramPlatformActionListener)
  {
    this.listener = paramPlatformActionListener;
  }

  public ShareDialog(Context paramContext, ShareDialog.PageSelectListener paramPageSelectListener)
  {
    super(paramContext, R.style.Theme_Dialog_From_Bottom);
    this.context = paramContext;
    setCanceledOnTouchOutside(true);
    setCancelable(true);
    this.callback = paramPageSelectListener;
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(getLayoutId());
    setWindowLayout();
    this.shareGridView = ((GridView)findViewById(R.id.share_gridview));
    this.shareGridView.setAdapter(new ShareChannelAdapter(this.context, null, R.layout.share_item));
    this.shareGridView.setSelector(new ColorDrawable(0));
    ((Button)findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
        ShareDialog.this.dismiss();
      }
    });
    this.shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
      {
        ShareDialog.this.shareTo(paramInt);
        ShareDialog.this.callback.onPageSelected(paramInt);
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
    Window localWindow = getWindow();
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    DisplayMetrics localDisplayMetrics = this.context.getResources().getDisplayMetrics();
    localLayoutParams.width = localDisplayMetrics.widthPixels;
    localLayoutParams.height = (localDisplayMetrics.heightPixels / 5 * 2);
    localLayoutParams.gravity = 80;
    localWindow.setAttributes(localLayoutParams);
  }

  public void setShareContent(ShareContent paramShareContent)
  {
    if (paramShareContent != null)
    {
      Platform.ShareParams localShareParams = new Platform.ShareParams();
      localShareParams.setShareType(1);
      localShareParams.setShareType(4);
      String str = paramShareContent.getName();
      localShareParams.setTitle(TextUtils.isEmpty(str) ? "" : str);
      localShareParams.setText(paramShareContent.getPhone());
      localShareParams.setUrl(paramShareContent.getAddress());
      localShareParams.setImageUrl(paramShareContent.getEmail());
      this.shareParams = localShareParams;
    }
  }

  private void shareTo(int paramInt)
  {
    if (paramInt == 1)
      shareToQq();
    else if (paramInt == 2)
      shareToWechatMoments();
    else if (paramInt == 4)
      showReportSuccess();
    else if (paramInt == 0)
      shareToWeibo();
    else
    {
      Platform localPlatform = ShareSDK.getPlatform(this.context, getPlatformName(paramInt));
      if (localPlatform == null)
      {
        ToastUtils.showText(this.context, "找不到对应的app");
        dismiss();
      }
      else
      {
        if (this.listener != null)
          localPlatform.setPlatformActionListener(this.listener);
        localPlatform.share(this.shareParams);
      }
    }
  }

  private String getPlatformName(int paramInt)
  {
    String str = "";
    switch (paramInt)
    {
    case 3:
      if (isAppInstalled(this.context, "com.tencent.mm"))
        str = "Wechat";
      break;
    case 2:
      if (isAppInstalled(this.context, "com.tencent.mm"))
        str = "WechatMoments";
      break;
    case 1:
      if (isAppInstalled(this.context, "com.tencent.mobileqq"))
        str = "QQ";
      break;
    case 0:
      if (isAppInstalled(this.context, "com.sina.weibo"))
        str = "SinaWeibo";
      break;
    }
    return TextUtils.isEmpty(str) ? null : str;
  }

  private void showReportSuccess()
  {
    ToastUtils.showText(this.context, "举报成功");
  }

  private void shareToQq()
  {
    if (isAppInstalled(this.context, "com.tencent.mobileqq"))
    {
      Platform.ShareParams localShareParams = new Platform.ShareParams();
      localShareParams.setTitle(this.shareParams.getTitle());
      localShareParams.setTitleUrl(this.shareParams.getUrl());
      localShareParams.setText(this.shareParams.getText());
      if (TextUtils.isEmpty(this.shareParams.getImageUrl()))
      {
        saveLogoToFile();
        localShareParams.setImagePath(AppPaths.shareImagePath);
      }
      else
      {
        localShareParams.setImageUrl(this.shareParams.getImageUrl());
      }
      localShareParams.setComment("我对此分享内容的评论");
      localShareParams.setSiteUrl(this.shareParams.getUrl());
      Platform localPlatform = ShareSDK.getPlatform(this.context, "QQ");
      localPlatform.setPlatformActionListener(this.listener);
      localPlatform.share(localShareParams);
    }
    else
    {
      ToastUtils.showText(this.context, "找不到对应的app");
    }
  }

  // Writes the app logo to the share image path so a picture can be shared when no image URL is set
  private void saveLogoToFile()
  {
    File localFile = new File(AppPaths.shareImagePath);
    if (!localFile.exists())
    {
      FileOutputStream localFileOutputStream = null;
      try
      {
        Bitmap localBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_logo);
        new File(AppPaths.picDir).mkdirs();
        localFileOutputStream = new FileOutputStream(localFile.getAbsolutePath());
        localBitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream);
        localFileOutputStream.flush();
        return;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        localOutOfMemoryError.printStackTrace();
      }
      finally
      {
        if (localFileOutputStream != null)
          try
          {
            localFileOutputStream.close();
          }
          catch (IOException localIOException2)
          {
          }
      }
    }
  }

  private void shareToWechatMoments()
  {
    if (isAppInstalled(this.context, "com.tencent.mm"))
    {
      Platform.ShareParams localShareParams = new Platform.ShareParams();
      localShareParams.setShareType(4);
      String str = this.shareParams.getTitle();
      if (TextUtils.isEmpty(str))
        str = this.shareParams.getText();
      if (str.length() > 33)
        str = str.substring(0, 30) + "...";
      localShareParams.setTitle(str);
      localShareParams.setText(this.shareParams.getText());
      localShareParams.setUrl(this.shareParams.getUrl());
      String localObject = this.shareParams.getImageUrl();
      if (TextUtils.isEmpty(localObject))
      {
        saveLogoToFile();
        localShareParams.setImagePath(AppPaths.shareImagePath);
      }
      else
      {
        localShareParams.setImageUrl(localObject);
      }
      Platform localPlatform = ShareSDK.getPlatform(this.context, WechatMoments.NAME);
      localPlatform.setPlatformActionListener(this.listener);
      localPlatform.share(localShareParams);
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
      Platform.ShareParams localShareParams = new Platform.ShareParams();
      localShareParams.setTitle(this.shareParams.getTitle());
      localShareParams.setTitleUrl(this.shareParams.getUrl());
      String str = "#美肤有心计# " + this.shareParams.getText();
      if (str.length() > 100)
        localShareParams.setText(str.substring(0, 100) + this.shareParams.getUrl());
      else
        localShareParams.setText(str + this.shareParams.getUrl());
      localShareParams.setImageUrl(this.shareParams.getImageUrl());
      localShareParams.setComment("我对此分享内容的评论");
      localShareParams.setSite(this.shareParams.getTitle());
      localShareParams.setSiteUrl(this.shareParams.getUrl());
      Platform localPlatform = ShareSDK.getPlatform(this.context, "SinaWeibo");
      localPlatform.setPlatformActionListener(this.listener);
      localPlatform.share(localShareParams);
    }
    else
    {
      ToastUtils.showText(this.context, "找不到对应的app");
    }
  }

  public static boolean isAppInstalled(Context paramContext, String paramString)
  {
    return getInstalledPackageInfo(paramContext, paramString) != null;
  }

  public static PackageInfo getInstalledPackageInfo(Context paramContext, String paramString)
  {
    try
    {
      PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 0);
      return localPackageInfo;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  public static abstract interface PageSelectListener
  {
    public abstract void onPageSelected(int paramInt);
  }
}
