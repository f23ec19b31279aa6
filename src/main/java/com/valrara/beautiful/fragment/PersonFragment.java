package com.valrara.beautiful.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.StatusBarUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ChatActivity;
import com.valrara.beautiful.activity.ChatEmptyActivity;
import com.valrara.beautiful.activity.FeedbackActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MyApplyListActivity;
import com.valrara.beautiful.activity.MyQuestionsListActivity;
import com.valrara.beautiful.activity.MyUploadVideoActivity;
import com.valrara.beautiful.activity.PersonLikeActivity;
import com.valrara.beautiful.activity.PersonalActivity;
import com.valrara.beautiful.activity.SettingActivity;
import com.valrara.beautiful.activity.SystemMessageActivity;
import com.valrara.beautiful.model.UserInfo;
import com.valrara.beautiful.provider.BeautifulContract;

/**
 * Profile tab showing the user's name, avatar, an unread-message dot and entry points to the
 * user's lists. Logged-out users see a login prompt with the account sections hidden.
 */
public class PersonFragment extends BaseFragment
{
  private RelativeLayout systemLayout;
  private RelativeLayout feedbackLayout;
  private RelativeLayout settingLayout;
  private RelativeLayout serviceLayout;
  TextView newMessageDot;
  private Toolbar toolbar;
  private TextView toolbarTitle;
  private ImageView headIcon;
  private TextView nameText;
  private Button infoButton;
  private LinearLayout meLayout;
  private UserInfo userInfo;

  public static PersonFragment newInstance() {
    PersonFragment fragment = new PersonFragment();
    // The layout resource is passed as the "layoutResId" argument.
    Bundle args = new Bundle(2);
    args.putInt("layoutResId", R.layout.person_fragment);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void onViewInflated(LayoutInflater inflater, View view)
  {
    initToolbar(view);
    this.userInfo = UserManager.getCurrentUser();

    this.serviceLayout = view.findViewById(R.id.rl_service);
    this.serviceLayout.setOnClickListener(this);
    this.systemLayout = view.findViewById(R.id.user_system_layout);
    this.systemLayout.setOnClickListener(this);
    this.feedbackLayout = view.findViewById(R.id.user_feedback_layout);
    this.feedbackLayout.setOnClickListener(this);
    this.settingLayout = view.findViewById(R.id.user_setting_layout);
    this.settingLayout.setOnClickListener(this);
    this.headIcon = view.findViewById(R.id.personal_head_icon);
    this.nameText = view.findViewById(R.id.personal_name);
    this.meLayout = view.findViewById(R.id.personal_me_layout);
    this.infoButton = view.findViewById(R.id.personal_info);
    this.infoButton.setOnClickListener(this);
    view.findViewById(R.id.personal_my_like).setOnClickListener(this);
    view.findViewById(R.id.personal_my_video).setOnClickListener(this);
    view.findViewById(R.id.personal_my_problem).setOnClickListener(this);
    view.findViewById(R.id.personal_my_test).setOnClickListener(this);
    this.newMessageDot = view.findViewById(R.id.system_dot_new);
    // The dot shows only when the user is logged in and hasNewMessage finds an unread row.
    this.newMessageDot.setVisibility((this.userInfo.isLogin()) && (hasNewMessage()) ? View.VISIBLE : View.GONE);
    if (this.userInfo.isLogin())
    {
      if (!TextUtils.isEmpty(this.userInfo.nickname)) {
        this.nameText.setText(this.userInfo.nickname);
      }
      Glide.with(this).load(this.userInfo.headImage).dontAnimate().placeholder(R.drawable.default_header_img).into(this.headIcon);
    }
    else
    {
      this.nameText.setText("你还没有登录哦～");
      this.infoButton.setText("去登录");
      this.meLayout.setVisibility(View.GONE);
      this.serviceLayout.setVisibility(View.GONE);
      this.systemLayout.setVisibility(View.GONE);
      this.feedbackLayout.setVisibility(View.GONE);
    }
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(hostActivity);
    // One receiver handles both new-message actions. It is unregistered in onDestroyView.
    localBroadcastManager.registerReceiver(this.messageReceiver, new IntentFilter("intent.action.receive.new.message"));
    localBroadcastManager.registerReceiver(this.messageReceiver, new IntentFilter("intent.action.receive.new.system.message"));
  }

  private BroadcastReceiver messageReceiver = new PersonMessageReceiver(this);

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    try
    {
      // Any exception from unregistering is swallowed, so tearing down the view never fails here.
      LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(this.messageReceiver);
    } catch (Exception e) {
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result code 2 reloads the current user. The avatar is reloaded only if the head image is
    // non-empty, and the name only if the nickname is non-empty. Result code 3 hides the
    // new-message dot.
    if (resultCode == 2)
    {
      this.userInfo = UserManager.getCurrentUser();
      if (!TextUtils.isEmpty(this.userInfo.headImage) && this.headIcon != null)
      {
        Glide.with(this).load(this.userInfo.headImage).placeholder(R.drawable.default_header).dontAnimate().into(this.headIcon);
      }
      if (!TextUtils.isEmpty(this.userInfo.nickname))
      {
        this.nameText.setText(this.userInfo.nickname);
      }
    }
    else if (resultCode == 3) {
      this.newMessageDot.setVisibility(View.GONE);
    }
  }

  /**
   * Returns true when at least one row for the current user has is_new equal to "1". Any failure
   * while querying, including a null cursor, yields false, and the cursor is always closed.
   */
  public boolean hasNewMessage()
  {
    boolean tag = false;
    Cursor cursor = null;
    try
    {
      cursor = this.hostActivity.getContentResolver().query(BeautifulContract.MessageNotifyTable.CONTENT_URI, null, "is_new=? AND userId=? ", new String[] { "1", UserManager.getUserId() }, null);
      int count = cursor.getCount();
      return count > 0 ? true : tag;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return false;
  }

  private void initToolbar(View view) {
    this.toolbar = view.findViewById(R.id.toolbar);

    this.toolbar.setTitle("");
    setHasOptionsMenu(true);
    if (this.isKitKatOrLater)
    {
      int statusBarHeight = StatusBarUtils.getStatusBarHeight(this.hostActivity);
      this.toolbar.setPadding(0, statusBarHeight, 0, 0);
    }
    this.toolbarTitle = view.findViewById(R.id.toolbar_title);

    this.toolbar.inflateMenu(R.menu.menu_main);

    MenuItem msgMenu = this.toolbar.getMenu().getItem(1);
    MenuItem shareMenu = this.toolbar.getMenu().getItem(0);
    msgMenu.setVisible(false);
    shareMenu.setVisible(false);

    this.toolbarTitle.setText("美窝");
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.personal_info:
      // Here a non-empty token counts as logged in. Without one, the login screen opens and the
      // host activity finishes.
      if (!TextUtils.isEmpty(this.userInfo.token))
      {
        // Opened with request code 1. Result codes 2 and 3 are handled in onActivityResult.
        startActivityForResult(new Intent(this.hostActivity, PersonalActivity.class), 1);
      }
      else
      {
        startActivity(new Intent(this.hostActivity, LoginActivity.class));
        this.hostActivity.finish();
      }
      break;
    case R.id.personal_my_like:
      startActivity(new Intent(this.hostActivity, PersonLikeActivity.class).putExtra("title", "我赞过的"));
      break;
    case R.id.personal_my_video:
      // Without a token, tapping this entry does nothing.
      if (!TextUtils.isEmpty(this.userInfo.token))
      {
        startActivity(new Intent(this.hostActivity, MyUploadVideoActivity.class));
      }
      break;
    case R.id.personal_my_problem:
      startActivity(new Intent(this.hostActivity, MyQuestionsListActivity.class));
      break;
    case R.id.personal_my_test:
      startActivity(new Intent(this.hostActivity, MyApplyListActivity.class));
      break;
    case R.id.rl_service:
      // This checks isLogin on a fresh getCurrentUser rather than the cached userInfo.
      if (UserManager.getCurrentUser().isLogin())
        startActivity(new Intent(this.hostActivity, ChatActivity.class));
      else
        startActivity(new Intent(this.hostActivity, ChatEmptyActivity.class));
      break;
    case R.id.user_system_layout:
      startActivityForResult(new Intent(this.hostActivity, SystemMessageActivity.class), 1);
      break;
    case R.id.user_feedback_layout:
      startActivity(new Intent(this.hostActivity, FeedbackActivity.class));
      break;
    case R.id.user_setting_layout:
      startActivity(new Intent(this.hostActivity, SettingActivity.class));
      break;
    default:
      break;
    }
  }
}
