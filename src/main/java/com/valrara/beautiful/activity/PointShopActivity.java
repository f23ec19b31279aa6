/*
 * Hosts PointShopFragment in the shared single-fragment layout, with a back icon and a right-hand
 * text button that opens the point details screen. It also relays a finished exchange, result code
 * 13141314, to the fragment.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.PointShopFragment;

public class PointShopActivity extends BaseActivity {

    @Override
    protected void clickRightButton() {
        startActivity(new Intent(this, MyPointDetailActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward a finished exchange to the shop fragment
        if (resultCode == 13141314) {
            // The fragment gets request code 0 and no intent data, so it can rely only on the
            // result code.
            mFragment.onActivityResult(0, 13141314, null);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected CharSequence getRightButtonText() {
        return "美分明细";
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected Fragment createFragment() {
        return PointShopFragment.newInstance();
    }

}
