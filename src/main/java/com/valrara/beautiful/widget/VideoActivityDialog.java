/*
 * Shows a dialog with a title, time, body text and header image, sized to the full screen width
 * and three quarters of its height. It also offers a rule link, a details button and a close icon.
 * The rule link and details button open the same web page in UpLoadWebViewActivity, passing the
 * user token. Without a token, they show a login confirmation instead.
 */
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
import com.valrara.beautiful.activity.UpLoadWebViewActivity;

/**
 * 视频上传dialog
 */
public class VideoActivityDialog extends Dialog implements View.OnClickListener {

  /**
   * 头部图片
   */
  private ImageView headImage;
  private String content;
  /**
   * 关闭
   */
  private ImageView closeView;
  /**
   * 内容
   */
  private TextView contentText;

  /**
   * 查看详情
   */
  private Button confirmButton;
  /**
   * 规则
   */
  private TextView ruleText;
  /**
   * Used for screen metrics, Glide loading and starting the web activity, so it must stay valid
   * while the dialog is shown.
   */
  protected Context context;
  /**
   * 标题
   */
  private TextView titleText;
  /**
   * 时间
   */
  private GradientTextView timeText;
  private String title;
  private String time;

  /**
   * The strings are only stored here; they reach the views when onCreate runs initViews. The
   * dialog closes on back press or an outside touch.
   */
  public VideoActivityDialog(Context context, String content, String title,
      String time) {
    super(context, R.style.Dialog);
    this.context = context;
    setCanceledOnTouchOutside(true);
    setCancelable(true);
    this.content = content;
    this.title = title;
    this.time = time;
  }

  /**
   * setContentView must come before initViews, because findViewById only finds views once the
   * layout is inflated.
   */
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(getLayoutId());
    setWindowLayout();
    initViews();
  }

  /**
   * Subclasses may return another layout, but it must contain every id that initViews looks up, or
   * the casts and listener calls there fail.
   */
  protected int getLayoutId() {
    return R.layout.dialog_sign_activity_layout;
  }

  private void setWindowLayout() {
    Window window = getWindow();
    window.setWindowAnimations(R.style.dialog_animation_top);
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
    layoutParams.width = displayMetrics.widthPixels;
    // Leaves out a quarter of the screen height, so a 1920 px tall screen gives 1920 - 480 = 1440
    // px.
    layoutParams.height = (displayMetrics.heightPixels - displayMetrics.heightPixels / 4);
    layoutParams.gravity = 17;
    window.setAttributes(layoutParams);
  }

  private void initViews() {
    this.contentText = ((TextView) findViewById(R.id.tv_content));
    this.headImage = ((ImageView) findViewById(R.id.dialog_head_img));
    this.titleText = ((TextView) findViewById(R.id.tv_title));
    this.closeView = ((ImageView) findViewById(R.id.dialog_notice_close));
    this.ruleText = ((TextView) findViewById(R.id.tv_rule));
    this.timeText = ((GradientTextView) findViewById(R.id.tv_time));
    this.ruleText.setOnClickListener(this);
    this.ruleText.getPaint().setFlags(8);
    this.ruleText.getPaint().setAntiAlias(true);
    this.confirmButton = ((Button) findViewById(R.id.btn));
    this.confirmButton.setOnClickListener(this);
    this.confirmButton.setText("查看详情");
    this.closeView.setOnClickListener(this);
    this.contentText.setText(this.content);
    this.titleText.setText(this.title);
    this.timeText.setText(this.time);
    // The header is a fixed drawable loaded through Glide, not an image passed to the constructor.
    Glide.with(this.context).load(Integer.valueOf(R.drawable.dialog_upload_activity_bg))
        .into(this.headImage);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Clicks from any other view are ignored.
      default:
        return;
      case R.id.dialog_notice_close:
        dismiss();
        return;
      case R.id.tv_rule:
        // A null or empty token counts as logged out. The token is read again for the URL, so it
        // is appended to the query as returned at that moment.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
          Intent intent = new Intent();
          intent.putExtra("name", "视频上传详情");
          intent.putExtra("rightButton", "商城");
          intent.putExtra("url",
              "https://app.example/beauty/static/video_play/index.html?token="
                  + UserManager.getToken());
          intent.setClass(this.context, UpLoadWebViewActivity.class);
          this.context.startActivity(intent);
          return;
        }
        // The listener gets this dialog, and the confirmation opens on top of it while it stays
        // open.
        VideoActivityDialogListenerA listenerA = new VideoActivityDialogListenerA(this);
        DialogUtils.showConfirmDialog(this.context, "您还没有登录", "取消", "去登录", listenerA);
        return;
      // Same behaviour as the rule link, except the dialog also dismisses itself after starting
      // the web page.
      case R.id.btn:
        if (!TextUtils.isEmpty(UserManager.getToken())) {
          Intent intent = new Intent();
          intent.putExtra("name", "视频上传详情");
          intent.putExtra("rightButton", "商城");
          intent.putExtra("url",
              "https://app.example/beauty/static/video_play/index.html?token="
                  + UserManager.getToken());
          intent.setClass(this.context, UpLoadWebViewActivity.class);
          this.context.startActivity(intent);
          // Only the logged-in path dismisses; the logged-out path leaves this dialog under the
          // confirmation.
          dismiss();
          return;
        }
        VideoActivityDialogListenerB listenerB = new VideoActivityDialogListenerB(this);
        DialogUtils.showConfirmDialog(this.context, "您还没有登录", "取消", "去登录", listenerB);
        return;
    }
  }
}
