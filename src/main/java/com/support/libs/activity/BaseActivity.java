package com.support.libs.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.R;

/**
 * Activity基类：加载布局，设置顶部栏（左按钮、标题、右按钮），添加内容Fragment，然后调用setupView
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 顶部栏
     */
    protected View mToolbar;

    /**
     * 顶部栏中间的标题
     */
    protected TextView mCenterTitleView;

    /**
     * createFragment返回的内容Fragment
     */
    public Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isImmersiveStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (getLayoutResource() != 0) {
            setContentView(getLayoutResource());
        }
        mToolbar = findViewById(R.id.toolbar);
        mCenterTitleView = (TextView) findViewById(R.id.toolbar_title);
        ImageView leftButton = (ImageView) findViewById(R.id.toolbar_left_img);
        if (leftButton != null && getLeftButtonResId() != 0) {
            leftButton.setImageResource(getLeftButtonResId());
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickLeftButton();
                }
            });
        }
        TextView rightButton = (TextView) findViewById(R.id.toolbar_right_text);
        if (rightButton != null && (!TextUtils.isEmpty(getRightButtonText()) || getRightButtonResId() != 0)) {
            rightButton.setText(getRightButtonText());
            rightButton.setCompoundDrawablesWithIntrinsicBounds(getRightButtonResId(), 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRightButton();
                }
            });
        }
        if (savedInstanceState == null) {
            mFragment = createFragment();
            if (mFragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
            }
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        setupView();
    }

    /**
     * 页面布局，0 为没有布局（只显示对话框的页面）
     */
    public abstract int getLayoutResource();

    /**
     * 内容Fragment，没有则返回null
     */
    protected Fragment createFragment() {
        return null;
    }

    protected void setupView() {
    }

    protected int getLeftButtonResId() {
        return 0;
    }

    protected int getRightButtonResId() {
        return 0;
    }

    protected CharSequence getRightButtonText() {
        return null;
    }

    protected void clickLeftButton() {
        finish();
    }

    protected void clickRightButton() {
    }

    public boolean isImmersiveStatusBar() {
        return false;
    }

    public void setTitleText(String title) {
        if (mCenterTitleView != null) {
            mCenterTitleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
