/*
 * Two-step registration host that is also the ResultListener of both step fragments.
 * createFragment chooses the first step unless the step extra is 2. setupView titles the screen
 * according to which fragment mFragment holds, and a result code of 1 swaps in the profile step
 * and retitles the screen.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.RegisterPageFragment1;
import com.valrara.beautiful.fragment.RegisterPageFragment2;
import com.valrara.beautiful.listener.ResultListener;

import java.util.Map;

/**
 * 注册页：第一步手机号、验证码和密码（RegisterPageFragment1），第二步完善资料（RegisterPageFragment2）。
 * 以step=2启动时直接进入第二步；从应用内打开（is_from_inside）时，保存资料后只关闭本页，不再进入首页。
 */
public class RegisterFragmentActivity extends BaseActivity implements ResultListener {

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected Fragment createFragment() {
        if (getIntent().getIntExtra("step", 1) == 2) {
            return createProfileFragment();
        }
        RegisterPageFragment1 fragment = new RegisterPageFragment1();
        fragment.setListener(this);
        return fragment;
    }

    @Override
    protected void setupView() {
        // Any fragment other than the profile step gets the registration title.
        setTitleText(getString(mFragment instanceof RegisterPageFragment2 ? R.string.register_profile_title : R.string.register_title));
    }

    /**
     * 第一步完成后进入第二步
     */
    @Override
    public void onResult(int code, Map<String, String> params) {
        // Any other result code leaves the current step in place.
        if (code == 1) {
            mFragment = createProfileFragment();
            // replace swaps out whatever fills fragment_container. The transaction is not added to
            // the back stack, so back does not return to step one.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
            setTitleText(getString(R.string.register_profile_title));
        }
    }

    private RegisterPageFragment2 createProfileFragment() {
        RegisterPageFragment2 fragment = new RegisterPageFragment2();
        fragment.setListener(this);
        // The is_from_inside flag, false by default, is passed on through setLoading.
        fragment.setLoading(getIntent().getBooleanExtra("is_from_inside", false));
        return fragment;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }
}
