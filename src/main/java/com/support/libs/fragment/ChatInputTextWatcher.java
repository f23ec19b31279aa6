/*
 * Swaps the chat input's two buttons as the text changes. The image button shows while the field
 * is empty, and the commit button shows while it holds text.
 */
package com.support.libs.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class ChatInputTextWatcher implements TextWatcher {
    final ChatInputFragment fragment;

    ChatInputTextWatcher(ChatInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.isEmpty counts both null and zero length as empty, so deleting the last
        // character brings the image button back.
        boolean hasContent = !TextUtils.isEmpty(s);
        fragment.imageInputButton.setVisibility(hasContent ? View.GONE : View.VISIBLE);
        fragment.commitButton.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
