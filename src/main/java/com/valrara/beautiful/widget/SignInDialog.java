/*
 * Shows a popup for a sign-in campaign, built from texts, dates, a URL path and an award status
 * handed to the constructor. onCreate inflates the layout, sizes the window, then binds the views.
 * An award status above zero switches the popup to a prize-claim state. The rule link and the main
 * button each open a web view activity with the stored user token, or show a login prompt when no
 * token exists.
 */
package com.valrara.beautiful.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
  /**
   * Any value above zero counts as "award available"; zero or below keeps the normal sign-in
   * state.
   */
  private int awardStatus;

  public SignInDialog(Context context, String content, String title, String startDate, String endDate, String urlPath, int awardStatus)
  {
    super(context, R.style.Dialog);
    this.context = context;
    // Both a tap outside the dialog and the back key close it.
    setCanceledOnTouchOutside(true);
    setCancelable(true);
    this.content = content;
    this.title = title;
    this.startDate = startDate;
    this.endDate = endDate;
    this.urlPath = urlPath;
    this.awardStatus = awardStatus;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Must come first, because initViews looks views up with findViewById, which finds nothing
    // before the content view is set.
    setContentView(getLayoutId());
    setWindowStyle();
    initViews();
  }

  /**
   * Subclasses may return another layout, but it must contain every view ID that initViews looks
   * up.
   */
  protected int getLayoutId()
  {
    return R.layout.dialog_sign_activity_layout;
  }

  private void setWindowStyle()
  {
    Window window = getWindow();
    window.setWindowAnimations(R.style.dialog_animation_top);
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
    layoutParams.width = displayMetrics.widthPixels;
    // Three quarters of the screen height, using integer division; for example, 1920 px gives 1920
    // - 480 = 1440 px. The width is the full screen width.
    layoutParams.height = (displayMetrics.heightPixels - displayMetrics.heightPixels / 4);
    layoutParams.gravity = Gravity.CENTER;
    window.setAttributes(layoutParams);
  }

  private void initViews()
  {
    // This stored flag only picks the button label here; nothing in this class writes it.
    boolean hasViewedRule = SharedPrefs.getBooleanValue(this.context, "prefs_sign_activity_view_rule", false);
    this.contentText = findViewById(R.id.tv_content);
    this.headImage = findViewById(R.id.dialog_head_img);
    this.titleText = findViewById(R.id.tv_title);
    this.closeIcon = findViewById(R.id.dialog_notice_close);
    this.ruleText = findViewById(R.id.tv_rule);
    this.timeText = findViewById(R.id.tv_time);
    this.ruleText.setOnClickListener(this);
    this.ruleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    this.ruleText.getPaint().setAntiAlias(true);
    this.actionButton = findViewById(R.id.btn);
    this.actionButton.setOnClickListener(this);
    this.actionButton.setText(hasViewedRule ? "去签到" : "查看详情");
    this.closeIcon.setOnClickListener(this);
    this.contentText.setText(this.content);
    this.titleText.setText(this.title);
    // The dates are joined as given, so a null date shows up as the text "null".
    this.timeText.setText("活动日期：" + this.startDate + "～" + this.endDate);
    Glide.with(this.context).load(Integer.valueOf(R.drawable.dialog_sign_activity_bg)).into(this.headImage);
    // The award state overrides the label chosen above, hides the rule link, and loads a second
    // header image that replaces the first.
    if (this.awardStatus > 0)
    {
      this.actionButton.setText("去领奖");
      this.ruleText.setVisibility(View.GONE);
      Glide.with(this.context).load(Integer.valueOf(R.drawable.dialog_sign_activity_success_bg)).into(this.headImage);
    }
  }

  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.dialog_notice_close:
      dismiss();
      break;
    case R.id.tv_rule:
      // A null or empty token counts as logged out, and the user gets the login prompt instead of
      // the page.
      if (!TextUtils.isEmpty(UserManager.getToken()))
      {
        Intent ruleIntent = new Intent();
        ruleIntent.putExtra("name", "活动签到详情");
        ruleIntent.putExtra("rightButton", "查看奖品");
        // The token goes into the page URL as a query parameter, after the campaign path.
        ruleIntent.putExtra("url", "https://app.example/" + this.urlPath + "?token=" + UserManager.getToken());
        ruleIntent.setClass(this.context, SignWebViewActivity.class);
        // The dialog stays open here, unlike the main button path, which dismisses it.
        this.context.startActivity(ruleIntent);
      }
      else
      {
        DialogUtils.showConfirmDialog(this.context, "您还没有登录", "取消", "去登录", new SignInDialogListenerA(this));
      }
      break;
    case R.id.btn:
      if (!TextUtils.isEmpty(UserManager.getToken()))
      {
        Intent actionIntent;
        // Uses the same award test as initViews, so the button opens the page that its label
        // promised.
        if (this.awardStatus > 0)
        {
          actionIntent = new Intent();
          actionIntent.putExtra("name", "奖品");
          // The prize page gets no "url" extra, unlike the sign-in page below.
          actionIntent.setClass(this.context, GiftWebViewActivity.class);
          this.context.startActivity(actionIntent);
        }
        else
        {
          actionIntent = new Intent();
          actionIntent.putExtra("name", "活动签到详情");
          actionIntent.putExtra("rightButton", "查看奖品");
          actionIntent.putExtra("url", "https://app.example/" + this.urlPath + "?token=" + UserManager.getToken());
          actionIntent.setClass(this.context, SignWebViewActivity.class);
          this.context.startActivity(actionIntent);
        }
        // The dialog is dismissed only after an activity has been started. The login prompt branch
        // leaves it open.
        dismiss();
      }
      else
      {
        DialogUtils.showConfirmDialog(this.context, "您还没有登录", "取消", "去登录", new SignInDialogListenerB(this));
      }
      break;
    }
  }
}
