/*
 * Bottom input bar for a chat screen that switches between three modes: keyboard text entry with
 * an emoji panel, voice recording with an AudioRecordButton, and an editing mode with cancel,
 * delete and select-all actions. A KeyboardInputDetector built in onViewInflated holds the panel
 * container and the four toggle buttons; it reports the chosen toggle through onHeightChanged,
 * where the fragment rearranges which controls are visible. The emoji panel is an EmoFragment
 * added lazily into that container, and it calls back into onEmoSelected and onDeleteClick to edit
 * the EditText. Text, voice files and picked images leave through OnInputCommitListener, and
 * editing actions through OnInputActionListener; either listener may be unset.
 */
package com.support.libs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.support.libs.R;
import com.support.libs.activity.MultiImageSelectorActivity;
import com.support.libs.model.Emo;
import com.support.libs.utils.EmoUtils;
import com.support.libs.utils.KeyboardInputDetector;
import com.support.libs.widgets.AudioRecordButton;

import java.util.ArrayList;

public class ChatInputFragment extends BaseFragment implements EmoFragment.OnEmoSelectListener,
        KeyboardInputDetector.HeightChangeListener, AudioRecordButton.AudioFinishListener {
    /**
     * Holds the emoji panel. It is handed to the detector as its panel and stays hidden until the
     * emoji toggle is chosen.
     */
    private View fragmentContainer;

    /**
     * Row with the cancel, delete and select-all controls, made visible only by showEditing.
     */
    private RelativeLayout editLayout;
    private AudioRecordButton voiceButton;

    private EditText editText;
    View commitButton;
    View imageInputButton;
    //表情按钮
    private View emoInputButton;
    private EmoFragment emoFragment;

    private OnInputCommitListener commitListener;
    private OnInputActionListener actionListener;

    //切换到键盘输入的按钮
    private View keyboardInputButton;
    //语音输入按钮
    private View voiceInputButton;
    //键盘输入时按钮和表情按钮的父布局(便于总体显示隐藏)
    private View keyboardInputLayout;

    private View selectAllButton;
    private CheckBox selectAllCheckBox;

    /**
     * Built once in onViewInflated. checkRecordPermission and onHeightChanged use it, so they must
     * not run before the view is inflated.
     */
    private KeyboardInputDetector inputHelper;



    public void setActionListener(OnInputActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The layout is passed as the "layoutResId" argument instead of being inflated here.
     */
    public static ChatInputFragment newInstance() {
        ChatInputFragment fragment = new ChatInputFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("layoutResId", R.layout.fragment_chat_input_layout);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater, View root) {
        editText = (EditText) root.findViewById(R.id.text_edit);
        editText.addTextChangedListener(new ChatInputTextWatcher(this));

        fragmentContainer = root.findViewById(R.id.fragment_container);

        root.findViewById(R.id.cancel_btn).setOnClickListener(this);
        root.findViewById(R.id.delete_btn).setOnClickListener(this);
        root.findViewById(R.id.select_all_btn).setOnClickListener(this);
        selectAllCheckBox = (CheckBox) root.findViewById(R.id.select_all_cb);
        emoInputButton = root.findViewById(R.id.emo_input);
        // The emoji toggle starts hidden when emoEnabled is false, and every later layout switch
        // repeats the same check.
        if (!emoEnabled) {
            emoInputButton.setVisibility(View.GONE);
        }
        selectAllCheckBox.setOnClickListener(this);
        voiceInputButton = root.findViewById(R.id.voice_input);
        keyboardInputButton = root.findViewById(R.id.keyboard_input);
        keyboardInputLayout = root.findViewById(R.id.keyboard_input_layout);
        voiceButton = (AudioRecordButton) root.findViewById(R.id.voice_input_button);
        voiceButton.setAudioFinishListener(this);

        commitButton = root.findViewById(R.id.input_commit);
        commitButton.setOnClickListener(this);
        imageInputButton = root.findViewById(R.id.image_input);

        fragmentContainer.setVisibility(View.GONE);
        editLayout = (RelativeLayout) root.findViewById(R.id.edit_layout);
        //设置键盘输入检测, 设置语音输入检测, 处理按钮显示
        inputHelper = KeyboardInputDetector.forActivity(hostActivity)
                .setPanel(fragmentContainer)
                .setContainer(selectAllButton)
                .setEditText(editText)
                .attachToggle(voiceInputButton)
                .attachToggle(keyboardInputButton)
                .attachToggle(imageInputButton)
                .attachToggle(emoInputButton)
                .init();
        // Registering this fragment makes onHeightChanged receive the detector's events.
        inputHelper.setHeightListener(this);
    }

    /**
     * Must be called before onViewInflated, because that is the only place the view is handed to
     * the detector; a later call only changes the field.
     */
    public void setSelectAllButton(View selectAllButton) {
        this.selectAllButton = selectAllButton;
    }

    /**
     * Returns true when a shown panel was hidden instead. Otherwise it starts
     * RecordPermissionCheck on a new thread and returns false at once, so false says nothing about
     * the permission itself.
     */
    public boolean checkRecordPermission() {
        //如果有面板显示,则先隐藏面板
        if (inputHelper.hidePanelIfShown()) {
            return true;
        } else {
            new Thread(new RecordPermissionCheck(this)).start();
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The trimmed text is sent, then the field is cleared whether or not a listener is set.
        if (R.id.input_commit == id) {
            if (commitListener != null) {
                commitListener.onTextCommit(editText.getText().toString().trim());
            }
            clearText();
        } else if (R.id.cancel_btn == id) {
            resetToDefault();
        } else if (R.id.delete_btn == id) {
            if (actionListener != null) {
                actionListener.onDelete();
            }
            voiceButton.setVisibility(View.GONE);
            keyboardInputLayout.setVisibility(View.VISIBLE);
            emoInputButton.setVisibility(emoEnabled ? View.VISIBLE : View.GONE);
            voiceInputButton.setVisibility(View.VISIBLE);
            keyboardInputButton.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            imageInputButton.setVisibility(View.VISIBLE);
        } else if (R.id.select_all_cb == id || R.id.select_all_btn == id) {
            //当点击按钮文本才会触发按钮的改变, 点击按钮响应由按钮自身更改
            if (R.id.select_all_btn == id) {
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            }
            // The listener always receives the checkbox state after the toggle. For example,
            // tapping the label while unchecked reports true.
            if (actionListener != null) actionListener.onSelectAll(selectAllCheckBox.isChecked());
        }
    }

    /**
     * Receives the toggle the detector handled, plus a height that is used only when the emoji
     * panel is first created. Each branch sets every visibility of its mode explicitly, so the
     * result does not depend on the previous mode.
     */
    @Override
    public void onHeightChanged(View currentInput, int viewHeight) {
        final int id = currentInput.getId();
        if (R.id.keyboard_input == id) {
            hideEditPanels();
            voiceButton.setVisibility(View.GONE);
            keyboardInputLayout.setVisibility(View.VISIBLE);
            emoInputButton.setVisibility(emoEnabled ? View.VISIBLE : View.GONE);
            voiceInputButton.setVisibility(View.VISIBLE);
            keyboardInputButton.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            // In keyboard mode the same slot shows the send button when there is text and the
            // image button when the field is empty. Typing "hi" shows send.
            if (editText.getText().length() > 0) {
                commitButton.setVisibility(View.VISIBLE);
                imageInputButton.setVisibility(View.GONE);
            } else {
                imageInputButton.setVisibility(View.VISIBLE);
                commitButton.setVisibility(View.GONE);
            }
        } else if (R.id.voice_input == id) {
            inputHelper.reset();
            voiceButton.setVisibility(View.VISIBLE);
            keyboardInputLayout.setVisibility(View.GONE);
            emoInputButton.setVisibility(View.GONE);
            voiceInputButton.setVisibility(View.GONE);
            keyboardInputButton.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
            imageInputButton.setVisibility(View.VISIBLE);
        } else if (R.id.emo_input == id) {
            // The panel is created once, with the height from the first emoji toggle. Later
            // heights are ignored and only the container visibility changes.
            if (emoFragment == null) {
                emoFragment = EmoFragment.newInstance(viewHeight);
                final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(R.id.fragment_container, emoFragment);
                emoFragment.setListener(this);
                // The emoji fragment is added and shown; its visibility is then controlled through
                // fragmentContainer.
                ft.show(emoFragment);
                ft.commit();
            }
            fragmentContainer.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        } else if (R.id.image_input == id) {
            inputHelper.reset();
            // 200 is the request code onActivityResult checks. The picker is started from the host
            // activity, not from this fragment.
            hostActivity.startActivityForResult(
                    new Intent(hostActivity, MultiImageSelectorActivity.class),
                    200);
        }
    }

    /**
     * Returns to keyboard mode after editing and tells the action listener the edit was cancelled.
     * The send button's visibility is left as it was.
     */
    public void resetToDefault() {
        if (actionListener != null) actionListener.onCancel();
        voiceButton.setVisibility(View.GONE);
        keyboardInputLayout.setVisibility(View.VISIBLE);
        emoInputButton.setVisibility(emoEnabled ? View.VISIBLE : View.GONE);
        voiceInputButton.setVisibility(View.VISIBLE);
        keyboardInputButton.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        imageInputButton.setVisibility(View.VISIBLE);
    }

    /**
     * Editing mode hides every input control and shows only the cancel, delete and select-all row.
     */
    public void showEditing() {
        voiceButton.setVisibility(View.GONE);
        keyboardInputLayout.setVisibility(View.GONE);
        emoInputButton.setVisibility(View.GONE);
        voiceInputButton.setVisibility(View.GONE);
        keyboardInputButton.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        imageInputButton.setVisibility(View.GONE);
    }

    public void clearText() {
        if (editText != null)
            editText.setText("");
    }

    /**
     * Hides the emoji container and the editing row if shown, leaving the other controls
     * untouched.
     */
    public void hideEditPanels() {
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            fragmentContainer.setVisibility(View.GONE);
        }
        if (editLayout.getVisibility() == View.VISIBLE) {
            editLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores touch focus, which onPause removed.
        if (editText != null) {
            editText.setFocusableInTouchMode(true);
        }
        // While the emoji panel is still open the soft keyboard is hidden, so the two are not
        // shown at once.
        if (fragmentContainer != null && fragmentContainer.getVisibility() == View.VISIBLE) {
            hideKeyboard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (editText != null) {
            editText.setFocusable(false);
        }

    }

    private void hideKeyboard() {
        if (editText != null) {
            // Any exception from the input method service is ignored, so this call cannot crash
            // the fragment.
            try {
                ((InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        editText.getWindowToken(), 0);
            } catch (Exception e) {

            }
        }
    }


    //标记是否开启使用表情输入;
    private Boolean emoEnabled = true;

    /**
     * Text is capped at 300 characters including the emoji. With 296 characters and a 5-character
     * code, 296 > 295 rejects it; 295 characters would be accepted, reaching exactly 300. The span
     * is inserted at the cursor and the cursor is moved past it.
     */
    @Override
    public void onEmoSelected(Emo emo) {
        // 判断输入表情后的文字长度是否超过300, 若是, 则不输入表情
        if (editText.getText().length() > 300 - emo.character.length()) {
            return;
        }
        final SpannableString spannableString = EmoUtils.getEmoSpannable(getActivity(), emo.resId, emo.character);
        final int selectionStart = editText.getSelectionStart();
        final Editable input = editText.getText();
        input.insert(selectionStart, spannableString);
        editText.setSelection(selectionStart + spannableString.length());
    }

    @Override
    public void onDeleteClick() {
        final int selectionStart = editText.getSelectionStart();
        final String string = editText.getText().toString();
        int endIndex;
        // 如果当前插入点位置大于0, 则将删除插入点位置的一个字符
        if (selectionStart > 0) {
            // When the character before the cursor is ']', a '[' within five characters back marks
            // a token that is removed whole. In "xy[ab]" with the cursor at 6, '[' is at 2 and 6 -
            // 2 = 4 < 6, so "[ab]" goes and "xy" remains. A farther or missing '[' deletes only
            // the ']'.
            if ("]".equals(string.substring(selectionStart - 1, selectionStart))) {
                endIndex = string.substring(0, selectionStart).lastIndexOf("[");
                if (endIndex < 0) {
                    editText.getText().delete(selectionStart - 1, selectionStart);
                } else if (selectionStart - endIndex < 6) {
                    editText.getText().delete(endIndex, selectionStart);
                } else {
                    editText.getText().delete(selectionStart - 1, selectionStart);
                }
                // This return skips the single-character delete below, since a branch above has
                // already deleted.
                return;
            }
            editText.getText().delete(selectionStart - 1, selectionStart);
        }
    }

    @Override
    public void onEmoPanelHidden() {
    }

    public void setCommitListener(OnInputCommitListener commitListener) {
        this.commitListener = commitListener;
    }

    @Override
    public void onAudioFinish(float seconds, String filePath) {
        // Forwards the recording with the file path first, then the duration.
        if (commitListener != null) commitListener.onVoiceRecorded(filePath, seconds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the image picker's RESULT_OK is handled. The chosen paths come from the
        // "select_result" extra.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> select = data.getStringArrayListExtra("select_result");
            if (commitListener != null) commitListener.onImagesSelected(select);
        }
    }

    /**
     * Callbacks for the editing row: cancel, select-all with the new checked state, and delete.
     */
    public interface OnInputActionListener {
        void onCancel();

        void onSelectAll(boolean all);

        void onDelete();
    }

    /**
     * Outputs of the input bar: the trimmed text, a recorded audio file with its length in
     * seconds, and the picked image paths.
     */
    public interface OnInputCommitListener {
        void onTextCommit(String text);

        void onVoiceRecorded(String file, float seconds);

        void onImagesSelected(ArrayList<String> imageset);
    }
}
