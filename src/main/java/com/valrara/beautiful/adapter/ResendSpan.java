/*
 * Clickable span drawn red and underlined, used for the resend link in a sent row's errorText.
 */
package com.valrara.beautiful.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valrara.beautiful.R;

import io.rong.imlib.model.Message;

class ResendSpan extends ClickableSpan {
    final ChatAdapter.MessageViewHolder holder;
    final ChatAdapter adapter;

    ResendSpan(ChatAdapter.MessageViewHolder holder, ChatAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(adapter.context.getResources().getColor(R.color.color_red_text));
        ds.setUnderlineText(true);
    }

    /**
     * widget is the errorText view. Its tags, set by bindItem for failed messages, supply the
     * message and position passed to onResend.
     */
    @Override
    public void onClick(View widget) {
        if (adapter.listener != null) {
            Message message = (Message) widget.getTag(R.id.chat_index);
            int position = (int) widget.getTag(R.id.chat_position);
            if (message != null) {
                adapter.listener.onResend(message, position);
            }
        }
    }
}
