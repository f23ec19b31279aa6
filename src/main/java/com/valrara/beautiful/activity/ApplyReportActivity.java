/*
 * Collects a four-part product usage report and a star rating, then submits them for an
 * application id. setupView binds four clickable sections and their labels from typed-array
 * resources. Tapping a section opens ProductDesActivity with its hint and current text, and
 * onActivityResult stores the returned text under the section index and marks that section done.
 * The right toolbar button calls submitReport, which sends all four texts as one JSON string. The
 * contents map is shared by these steps and cleared on leaving or destruction.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.widget.RatingBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyReportActivity extends BaseActivity {

	private RatingBar ratingBar;
	private LinearLayout[] layouts;
	private TextView[] descTexts, statusTexts;

	/**
	 * Section texts keyed by index 0 to 3; submitReport needs exactly four keys, so every section
	 * must be filled.
	 */
	private Map<Integer, String> contents;
	/**
	 * Hint strings in section order, passed to the editor as hint_text.
	 */
	private String[] hints;
	private String applyId;

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected CharSequence getRightButtonText() {
		return "提交";
	}

	@Override
	public void onBackPressed() {
		// Runs the default back handling, then clickLeftButton, which also clears the stored
		// sections.
		super.onBackPressed();
		clickLeftButton();
	}

	@Override
	protected void clickRightButton() {
		submitReport();
	}

	ResponseListener callback = new ApplyReportResponseListener(this);

	private void submitReport() {
		// The mark is truncated to an int; because setupView enables integer marks, it is a whole
		// star count, and 0 blocks submission.
		int score = (int) ratingBar.getStarMark();
		if (score <= 0 || contents == null || contents.size() != 4) {
			ToastUtils.showText(this, "请完成填写后提交");
			return;
		}
		// A missing or empty apply_id extra stops submission with a failure toast.
		if (TextUtils.isEmpty(applyId)) {
			ToastUtils.showText(this, "提交失败");
			return;
		}
		Map<String, String> param = new HashMap<>();
		JSONObject data = new JSONObject();
		param.put("token", UserManager.getToken());
		try {
			Iterator<Integer> iterator = contents.keySet().iterator();
			while (iterator.hasNext()) {

				// Key 0 maps to summary, 1 to feel, 2 to experience and any other key to details,
				// so {0:"a", 3:"b"} becomes {"summary":"a","details":"b"}.
				int key = iterator.next();
				String k = key == 0 ? "summary"
						: key == 1 ? "feel" : key == 2 ? "experience" : "details";
				data.put(k, contents.get(key));
			}
		} catch (JSONException e) {
			// If a put fails, the stack trace is printed and the request still goes out with the
			// entries added so far.
			e.printStackTrace();
		}
		param.put("score", String.valueOf(score));
		param.put("apply_id", applyId);
		param.put("content", data.toString());
		ResponseChecker.getRequest(this, "https://api.server.example/api/v1/product/create_report", param, callback,true);
	}

	@Override
	protected void setupView() {

		applyId = getIntent().getStringExtra("apply_id");
		hints = new String[]{getResources().getString(R.string.apply_use_des_1),
				getResources().getString(R.string.apply_use_des_2),
				getResources().getString(R.string.apply_use_des_3),
				getResources().getString(R.string.apply_use_des_4)};
		contents = new HashMap<>();
		ratingBar = (RatingBar) findViewById(R.id.apply_use_rating_bar);
		ratingBar.setIntegerMark(true);

		// The three typed arrays list view ids in section order, so index i in layouts, descTexts
		// and statusTexts names the same section. Each array is recycled after it is read.
		TypedArray array = getResources().obtainTypedArray(R.array.use_des_layout);
		layouts = new LinearLayout[array.length()];
		for (int i = 0; i < array.length(); i++) {
			layouts[i] = (LinearLayout) findViewById(array.getResourceId(i, 0));
			layouts[i].setOnClickListener(this);
		}
		array.recycle();

		TypedArray typeArray = getResources().obtainTypedArray(R.array.use_des_text);
		descTexts = new TextView[typeArray.length()];
		for (int i = 0; i < typeArray.length(); i++) {
			descTexts[i] = (TextView) findViewById(typeArray.getResourceId(i, 0));
		}
		typeArray.recycle();

		TypedArray stateArray = getResources().obtainTypedArray(R.array.use_des_status);
		statusTexts = new TextView[stateArray.length()];
		for (int i = 0; i < stateArray.length(); i++) {
			statusTexts[i] = (TextView) findViewById(stateArray.getResourceId(i, 0));
		}
		stateArray.recycle();
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_report_layout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contents != null && contents.size() > 0) {
			contents.clear();
		}
	}

	@Override
	protected void clickLeftButton() {
		if (contents != null && contents.size() > 0) {
			contents.clear();
		}
		super.clickLeftButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Every case uses request code 100 and passes its index as "position";
			// onActivityResult reads the section index from the result code, so the editor must
			// return it there.
			case R.id.use_des_layout1:
				startActivityForResult(
						new Intent(this, ProductDesActivity.class)
								.putExtra("hint_text", hints[0])
								.putExtra(
										"content_text",
										contents.containsKey(0) ? contents
												.get(0) : "")
								.putExtra("position", 0), 100);
				break;
			case R.id.use_des_layout2:
				startActivityForResult(
						new Intent(this, ProductDesActivity.class)
								.putExtra("hint_text", hints[1])
								.putExtra(
										"content_text",
										contents.containsKey(1) ? contents
												.get(1) : "")
								.putExtra("position", 1), 100);
				break;
			case R.id.use_des_layout3:
				startActivityForResult(
						new Intent(this, ProductDesActivity.class)
								.putExtra("hint_text", hints[2])
								.putExtra(
										"content_text",
										contents.containsKey(2) ? contents
												.get(2) : "")
								.putExtra("position", 2), 100);
				break;
			case R.id.use_des_layout4:
				startActivityForResult(
						new Intent(this, ProductDesActivity.class)
								.putExtra("hint_text", hints[3])
								.putExtra(
										"content_text",
										contents.containsKey(3) ? contents
												.get(3) : "")
								.putExtra("position", 3), 100);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Negative result codes are ignored; a code of 0 or more is taken as the section index, so
		// 2 stores the experience text.
		if (resultCode < 0)
			return;
		if (requestCode == 100) {
			String result = data.getStringExtra("save_des");
			// An earlier entry for the same section is replaced, so codes 0 to 3 never yield more
			// than four keys.
			if (contents.containsKey(resultCode)) {
				contents.remove(resultCode);
				contents.put(resultCode, result);
			} else {
				contents.put(resultCode, result);
			}
			// Selecting both labels and setting the status text marks the section as completed on
			// screen.
			descTexts[resultCode].setSelected(true);
			statusTexts[resultCode].setText("已完成");
			statusTexts[resultCode].setSelected(true);
		}
	}
}
