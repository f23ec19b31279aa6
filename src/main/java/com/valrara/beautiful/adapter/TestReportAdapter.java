/*
 * Binds test-report cursor rows to RecyclerView items and keeps the user's answers in a map keyed
 * by each row's test_report_id. Rows with type 3 show a start or edit button plus any stored
 * answer. Those buttons open ProductDesNewActivity for result with request code 100. Other rows
 * build one radio button per choice from the answer_list column, and clicks on those buttons write
 * into the shared map through ReportAnswerClickListener. What bindReportItem and setupRadioButton
 * show depends on the map's contents at bind time, so the map must be filled, for example through
 * addAnswers, before the rows are bound.
 */
package com.valrara.beautiful.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;
import com.valrara.beautiful.activity.ProductDesNewActivity;
import com.valrara.beautiful.common.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class TestReportAdapter extends BaseListAdapter implements View.OnClickListener {
	/**
	 * Radio answers are stored as "type::choiceId::text"; the map is package-private so
	 * ReportAnswerClickListener can write to it.
	 */
	Map<Integer, String> answers;
	public Context context;

	public TestReportAdapter(Activity activity, Cursor c) {
		super(activity, c);
		context = activity;
		answers = new HashMap<Integer, String>();
	}

	public void addAnswers(Map<Integer, String> answers) {
		// Existing keys are overwritten; a null argument throws NullPointerException at entrySet.
		for (Map.Entry<Integer, String> entry : answers.entrySet())
			this.answers.put(entry.getKey(), entry.getValue());
	}

	/**
	 * 获取到所有答案
	 */
	public Map<Integer, String> getAnswers() {
		// Returns the live map, not a copy, so changes made by callers affect later binds.
		return answers;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
		bindReportItem((ReportViewHolder) holder, cursor);
	}

	public class ReportViewHolder extends RecyclerView.ViewHolder {

		public ReportViewHolder(View itemView) {
			super(itemView);

			answerGroup = (RadioGroup) itemView.findViewById(R.id.rl_answer_select);
			answerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_answer);
			answeredLayout = (RelativeLayout) itemView.findViewById(R.id.rl_answered);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			answerText = (TextView) itemView.findViewById(R.id.tv_answer);
			editButton = (TextView) itemView.findViewById(R.id.tv_edit);
			startButton = (TextView) itemView.findViewById(R.id.tv_start);

		}

		RadioGroup answerGroup;
		RelativeLayout answerLayout;
		RelativeLayout answeredLayout;
		TextView titleView;
		TextView answerText;
		TextView editButton;
		TextView startButton;
	}

	public ReportViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_report_list_item, parent, false);
		ReportViewHolder holder = new ReportViewHolder(view);
		return holder;
	}

	public void bindReportItem(ReportViewHolder holder, Cursor cursor) {
		if (cursor != null) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			holder.titleView.setText(title);
			final int id = cursor.getInt(cursor.getColumnIndex("test_report_id"));
			// Type 3 rows take a free-form answer edited in another screen instead of choices.
			if (type == 3) {
				// 有答案则显示答案
				holder.answerLayout.setVisibility(View.VISIBLE);
				holder.answerGroup.setVisibility(View.GONE);

				holder.startButton.setOnClickListener(this);
				holder.editButton.setOnClickListener(this);
				// The row id is stored as a boxed Integer tag so onClick can cast it back and know
				// which row was tapped.
				holder.startButton.setTag(id);
				holder.editButton.setTag(id);
				if (answers != null) {
					String answer = answers.get(id);
					// A missing or empty answer shows the start button and hides the answered
					// block.
					if (!TextUtils.isEmpty(answer)) {
						holder.startButton.setVisibility(View.GONE);
						holder.answeredLayout.setVisibility(View.VISIBLE);
						// Shows the answer with the "答:" prefix after markup is removed by
						// stripTags.
						holder.answerText.setText("答:" + stripTags(answer));
					} else {
						holder.startButton.setVisibility(View.VISIBLE);
						holder.answeredLayout.setVisibility(View.GONE);
					}
				}
			} else {
				holder.answerLayout.setVisibility(View.GONE);
				holder.answerGroup.setVisibility(View.VISIBLE);
				// Holders are recycled, so old choices must be removed or they would pile up
				// across binds.
				holder.answerGroup.removeAllViews();
				String itemStr = cursor.getString(cursor.getColumnIndex("answer_list"));
				// Choices come as "id::text" separated by ";;": "1::Yes;;2::No" yields two buttons
				// with ids 1 and 2. An entry without "::" throws ArrayIndexOutOfBoundsException at
				// item[1], and a null column throws NullPointerException.
				String[] items = itemStr.split(";;");
				for (int i = 0, length = items.length; i < length; i++) {
					RadioButton rb = new RadioButton(context);
					String[] item = items[i].split("::");
					String text = item[1];
					int s = CommonUtils.parseInt(item[0]);
					setupRadioButton(type, id, rb, text, s);
					holder.answerGroup.addView(rb);
					// setupRadioButton gave the button LinearLayout params, and RadioGroup's own
					// params extend that class, so the cast holds after addView; each button then
					// gets a 10 dp top margin.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rb.getLayoutParams();
					layoutParams.setMargins(0, CommonUtils.dpToPx(10, context.getResources()), 0, 0);
					rb.setLayoutParams(layoutParams);
				}
			}
		}
	}

	private void setupRadioButton(final int type, final int id, RadioButton radioButton, String text, int selection) {
		if (radioButton != null) {
			radioButton.setBackgroundResource(R.color.transparent);
			radioButton.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(R.drawable.bg_test_report_radio_btn), null, null, null);
			radioButton.setCompoundDrawablePadding(CommonUtils.dpToPx(10, context.getResources()));
			radioButton.setTextColor(context.getResources().getColorStateList(R.color.color_black_text));
			radioButton.setButtonDrawable(null);
			// The view id is the choice id, which the check below compares with the stored answer:
			// "1::4::Yes" splits to "4", so the button with selection 4 is checked.
			radioButton.setId(selection);
			radioButton.setText(text);
			// Each button captures its row id, question type and choice, so clicks need no lookup
			// later.
			radioButton.setOnClickListener(new ReportAnswerClickListener(this, id, type, selection, text));
			radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// 判断是否已经选择了本答案
			if (answers.containsKey(id)
					&& TextUtils.equals(answers.get(id).split("::")[1],
							String.valueOf(selection)))
				radioButton.setChecked(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			// Edit passes the row id and the stored answer string as content_text.
			int id = (Integer) v.getTag();
			String recordId = answers.get(id);
			((Activity) context).startActivityForResult(new Intent(context, ProductDesNewActivity.class).putExtra("id", id).putExtra("content_text", recordId),
					100);

			break;
		case R.id.tv_start:
			// Start passes only the row id.
			int itemId = (Integer) v.getTag();
			((Activity) context).startActivityForResult(new Intent(context, ProductDesNewActivity.class).putExtra("id", itemId),
					100);
			
			break;
		default:
			break;
		}
	}

	/**
	 * The pattern is non-greedy, so only each tag is removed and the text between tags is kept,
	 * e.g. "<b>a</b>b" becomes "ab".
	 */
	private String stripTags(String html) {
		// Trims first and also drops newline characters, so "<p>a\nb</p>" becomes "ab".
		return html.trim().replaceAll("\\<.*?\\>", "").replaceAll("\n", "");
	}

}
