/*
 * Provides a text input bar with an emoji panel and a commit button that hands the trimmed text to
 * a listener. The layout id goes in through the arguments, and onViewInflated wires a
 * KeyboardInputDetector that toggles the panel from the emoji button and reports its height to
 * onHeightChanged. That callback lazily adds an EmoFragment to the panel, whose selections and
 * deletes edit the text at the cursor. The panelState field is shared across methods: hiding or
 * resetting sets it to 4, and showing emoji sets it to 2.
 */
package com.valrara.beautiful.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.fragment.EmoFragment;
import com.support.libs.model.Emo;
import com.support.libs.utils.EmoUtils;
import com.support.libs.utils.KeyboardInputDetector;
import com.support.libs.widgets.AudioRecordButton;
import com.valrara.beautiful.R;

public class InputFragment extends BaseFragment implements EmoFragment.OnEmoSelectListener, KeyboardInputDetector.HeightChangeListener,
        AudioRecordButton.AudioFinishListener {

	private LinearLayout inputPanel;
	EditText textEdit;
	private ImageView emoButton;

	/**
	 * The child fragment currently shown in the input panel, hidden again before another is shown.
	 */
	private Fragment currentFragment;

	private EmoFragment emoFragment;

	private KeyboardInputDetector inputHelper;

	// 4: panel hidden, 2: emoji panel shown
	int panelState = 4;
	private View commitButton;

	/**
	 * Sent unchanged with every commit. Nothing in this class assigns them, so they stay empty.
	 */
	private String extraOne = "";
	private String extraTwo = "";

	private InputCommitListener commitListener;

	public static InputFragment newInstance() {
		InputFragment mFragment = new InputFragment();
		Bundle bundle = new Bundle(1);
		// BaseFragment reads this key to choose the layout it inflates.
		bundle.putInt("layoutResId", R.layout.fragment_input_only_emoj_layout);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	protected void onViewInflated(LayoutInflater inflater, View view) {
		textEdit = (EditText) view.findViewById(R.id.text_edit);
		textEdit.setOnTouchListener(new InputFragmentTouchListener(InputFragment.this));
		inputPanel = (LinearLayout) view.findViewById(R.id.input_panel);
		emoButton = (ImageView) view.findViewById(R.id.emo_input);

		// The detector must receive the panel, edit text and toggle before init().
		inputHelper = KeyboardInputDetector.forActivity(hostActivity)
				.setPanel(inputPanel)
				.setEditText(textEdit)
				.attachToggle(emoButton).init();

		inputHelper.setHeightListener(InputFragment.this);

		commitButton = view.findViewById(R.id.input_commit);
		// Clicks go to this fragment's onClick override.
		commitButton.setOnClickListener(InputFragment.this);

	}

	/**
	 * Returns true only when the panel was open and has now been hidden, so a caller can tell
	 * whether this call did anything.
	 */
	public boolean hideEmoPanel() {
		if (panelState != 4) {
			inputPanel.setVisibility(View.GONE);
			panelState = 4;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.input_commit:
				if (commitListener != null) {
					String value = textEdit.getText().toString().trim();
					// The listener sees the trimmed text, which may be empty. The input is reset
					// afterwards whether or not a listener is set.
					commitListener.onCommit(value, extraOne, extraTwo);
				}
				resetInput();
				break;
			default:
				break;
		}
	}

	public void resetInput() {
		if (textEdit != null) {
			textEdit.setText("");
			textEdit.setHint("请输入...");
			hideKeyboard();
			hidePanel();
			panelState = 4;
		}
		// A new background thread is started on every reset, even when the view is not inflated
		// yet.
		new Thread(new JpgCacheCleaner(this)).start();
	}

	public void hidePanel() {
		if (inputPanel.getVisibility() == View.VISIBLE) {
			inputPanel.setVisibility(View.GONE);
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		if (textEdit != null) {
			textEdit.setFocusableInTouchMode(true);
		}
		if (inputPanel != null) {
			if (inputPanel.getVisibility() == View.VISIBLE) {
				hideKeyboard();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (textEdit != null) {
			textEdit.setFocusable(false);
		}
	}

	public void hideKeyboard() {
		if (textEdit != null) {
			try {
				((InputMethodManager) hostActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onEmoPanelHidden() {

	}

	@Override
	public void onEmoSelected(Emo em) {
		// The insert happens only if the text stays within 200 characters; for example, a
		// 4-character emoji is allowed while the length is at most 196, and otherwise the
		// selection is ignored.
		if (textEdit.getText().length() <= (200 - em.character.length())) {
			SpannableString ss = EmoUtils.getEmoSpannable(getActivity(), em.resId, em.character);
			int index = textEdit.getSelectionStart();
			Editable et = textEdit.getText();
			et.insert(index, ss);
			// Moves the cursor past the inserted span so that repeated selections append in order.
			textEdit.setSelection(index + ss.length());
		}
	}

	/**
	 * Deletes one character before the cursor, or a whole bracketed token when that character is
	 * "]" and a "[" lies fewer than 6 positions back. For example, with "ab[xy]" and the cursor at
	 * 6, the "[" is at 2 and 6−2=4, so "[xy]" is removed and "ab" remains.
	 */
	@Override
	public void onDeleteClick() {
		int index = textEdit.getSelectionStart();
		String temp = textEdit.getText().toString();
		if (index > 0) {
			String tempDel = temp.substring(index - 1, index);
			if ("]".equals(tempDel)) {
				// The search only covers text before the cursor, so a "[" after it is never
				// matched.
				int lastIndex = temp.substring(0, index).lastIndexOf("[");
				if (lastIndex >= 0 && index - lastIndex < 6) {
					textEdit.getText().delete(lastIndex, index);
				} else {
					textEdit.getText().delete(index - 1, index);
				}
			} else {
				textEdit.getText().delete(index - 1, index);
			}
		}
	}


	@Override
	public void onAudioFinish(float seconds, String filePath) {

	}

	@Override
	public void onHeightChanged(View anchorView, int height) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		switch (anchorView.getId()) {
			case R.id.emo_input:
				if (emoFragment == null) {
					// Created once, using the height of the first report. Later height changes do
					// not resize it.
					emoFragment = EmoFragment.newInstance(height);
					transaction.add(R.id.input_panel, emoFragment);
					emoFragment.setListener(InputFragment.this);
				}
				currentFragment = emoFragment;
				panelState = 2;
				break;
			default:
				break;
		}
		// For anchors other than the emoji button, this shows the previous fragment again.
		transaction.show(currentFragment);
		transaction.commit();
	}

	public void setCommitListener(InputCommitListener l) {
		this.commitListener = l;
	}

	public interface InputCommitListener {
		void onCommit(String value, String extraOne, String extraTwo);
	}

}
