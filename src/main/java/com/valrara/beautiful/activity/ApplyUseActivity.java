/*
 * Hosts either an application rule fragment or an application progress fragment, chosen by the
 * "type" extra. getLayoutResource copies the intent extras into fields and createFragment builds
 * the fragment from them, so the extras must be read before the fragment is created. Results for
 * request 100 go only to the rule fragment.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.ApplyProcessFragment;
import com.valrara.beautiful.fragment.ApplyRuleFragment;

public class ApplyUseActivity extends BaseActivity {

	private int type;
	private String applyUrl;
	private Fragment fragment;
	private String applyId;
	private String productId;
	private int applyStatus;
	private String reportUrl;

	@Override
	public int getLayoutResource() {

		type = getIntent().getIntExtra("type", -1);
		applyId = getIntent().getStringExtra("apply_id");
		applyStatus = getIntent().getIntExtra("apply_status", 0);
		reportUrl = getIntent().getStringExtra("report_url");
		productId = getIntent().getStringExtra("product_id");
		if (type == 1)
			applyUrl = getIntent().getStringExtra("apply_url");
		return R.layout.base_activity_fragment_without_title_layout;
	}

	@Override
	protected Fragment createFragment() {

		fragment = new Fragment();
		// Type 1 gives the rule page, 2 the progress page and -1 (no extra) null; any other value
		// returns the empty plain Fragment.
		switch (type) {
			case 1:
				fragment = ApplyRuleFragment.newInstance(productId,
						applyUrl);
				break;
			case 2:
				fragment = ApplyProcessFragment.newInstance(applyId, reportUrl, productId);
				break;
			case -1:
				fragment = null;
				break;
		}
		return fragment;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (100 == requestCode) {
			if (fragment != null && fragment instanceof ApplyRuleFragment) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
