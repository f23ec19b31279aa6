package com.valrara.beautiful.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.utils.DialogUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.GiftWebViewActivity;
import com.valrara.beautiful.activity.SignWebViewActivity;
import com.valrara.beautiful.common2.SharedPrefs;

public class SignInDialog extends Dialog
  implements View.OnClickListener
{
  private Button actionButton;
  private TextView contentText;
  protected Context context;
  private String content;
  private GradientTextView timeText;
  private ImageView closeIcon;
  private ImageView headImage;
  private String title;
  private String startDate;
  private String endDate;
  private TextView ruleText;
  private TextView titleText;
  private String urlPath;
  private int awardStatus;

  public SignInDialog(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, int paramInt)
  {
    super(paramContext, R.style.Dialog);
    this.context = paramContext;
    setCanceledOnTouchOutside(true);
    setCancelable(true);
    this.content = paramString1;
    this.title = paramString2;
    this.startDate = paramString3;
    this.endDate = paramString4;
    this.urlPath = paramString5;
    this.awardStatus = paramInt;
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(getLayoutId());
    setWindowStyle();
    initViews();
  }

  protected int getLayoutId()
  {
    return R.layout.dialog_sign_activity_layout;
  }

  private void setWindowStyle()
  {
    Window localWindow = getWindow();
    localWindow.setWindowAnimations(R.style.dialog_animation_top);
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    DisplayMetrics localDisplayMetrics = this.context.getResources().getDisplayMetrics();
    localLayoutParams.width = localDisplayMetrics.widthPixels;
    localLayoutParams.height = (localDisplayMetrics.heightPixels - localDisplayMetrics.heightPixels / 4);
    localLayoutParams.gravity = 17;
    localWindow.setAttributes(localLayoutParams);
  }

  private void initViews()
  {
    boolean bool = SharedPrefs.getBooleanValue(this.context, "prefs_sign_activity_view_rule", false);
    this.contentText = ((TextView)findViewById(R.id.tv_content));
    this.headImage = ((ImageView)findViewById(R.id.dialog_head_img));
    this.titleText = ((TextView)findViewById(R.id.tv_title));
    this.closeIcon = ((ImageView)findViewById(R.id.dialog_notice_close));
    this.ruleText = ((TextView)findViewById(R.id.tv_rule));
    this.timeText = ((GradientTextView)findViewById(R.id.tv_time));
    this.ruleText.setOnClickListener(this);
    this.ruleText.getPaint().setFlags(8);
    this.ruleText.getPaint().setAntiAlias(true);
    this.actionButton = ((Button)findViewById(R.id.btn));
    this.actionButton.setOnClickListener(this);
    this.actionButton.setText(bool ? "去签到" : "查看详情");
    this.closeIcon.setOnClickListener(this);
    this.contentText.setText(this.content);
    this.titleText.setText(this.title);
    this.timeText.setText("活动日期：" + this.startDate + "～" + this.endDate);
    Glide.with(this.context).load(Integer.valueOf(R.drawable.dialog_sign_activity_bg)).into(this.headImage);
    if (this.awardStatus > 0)
    {
      this.actionButton.setText("去领奖");
      this.ruleText.setVisibility(8);
      Glide.with(this.context).load(Integer.valueOf(R.drawable.dialog_sign_activity_success_bg)).into(this.headImage);
    }
  }

  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.dialog_notice_close:
      dismiss();
      break;
    case R.id.tv_rule:
      if (!TextUtils.isEmpty(UserManager.getToken()))
      {
        Intent localIntent2 = new Intent();
        localIntent2.putExtra("name", "活动签到详情");
        localIntent2.putExtra("rightButton", "查看奖品");
        localIntent2.putExtra("url", "http://app.example/" + this.urlPath + "?token=" + UserManager.getToken());
        localIntent2.setClass(this.context, SignWebViewActivity.class);
        this.context.startActivity(localIntent2);
      }
      else
      {
        SignInDialogListenerA localRuleLoginClickListener = new SignInDialogListenerA(this);
        DialogUtils.showConfirmDialog(this.context, "您还没有登录", "取消", "去登录", localRuleLoginClickListener);
      }
      break;
    case R.id.btn:
      if (!TextUtils.isEmpty(UserManager.getToken()))
      {
        Intent localIntent1;
        if (this.awardStatus > 0)
        {
          localIntent1 = new Intent();
          localIntent1.putExtra("name", "奖品");
          localIntent1.setClass(this.context, GiftWebViewActivity.class);
          this.context.startActivity(localIntent1);
        }
        else
        {
          localIntent1 = new Intent();
          localIntent1.putExtra("name", "活动签到详情");
          localIntent1.putExtra("rightButton", "查看奖品");
          localIntent1.putExtra("url", "http://app.example/" + this.urlPath + "?token=" + UserManager.getToken());
          localIntent1.setClass(this.context, SignWebViewActivity.class);
          this.context.startActivity(localIntent1);
        }
        dismiss();
      }
      else
      {
        SignInDialogListenerB localButtonLoginClickListener = new SignInDialogListenerB(this);
        DialogUtils.showConfirmDialog(this.context, "您还没有登录", "取消", "去登录", localButtonLoginClickListener);
      }
      break;
    }
  }
}
