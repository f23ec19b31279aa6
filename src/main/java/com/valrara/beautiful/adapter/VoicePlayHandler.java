/*
 * Runs the per-second countdown of a playing voice clip. Each message carries the seconds left,
 * the total length, whether the row is received, and the row's text and icon views. The handler
 * shows one second less and reposts itself through adapter.playHandler after 1000 ms, so
 * playVoice's removeMessages(0) can cancel the chain. When no seconds are left, it restores the
 * total length and the static icon and clears the adapter's playing state.
 */
package com.valrara.beautiful.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.beautiful.R;

class VoicePlayHandler extends Handler {
    final ChatAdapter adapter;

    VoicePlayHandler(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        Object[] obj = (Object[]) msg.obj;
        boolean isReceive = data.getBoolean("isReceive");
        // For a 3-second clip, the ticks show 2, then 1, and at 0 the text returns to 3.
        int playingLength = data.getInt("length") - 1;
        if (playingLength <= 0) {
            if (obj.length == 2) {
                Object text = obj[0];
                Object icon = obj[1];
                if (text != null && text instanceof TextView) {
                    ((TextView)text).setText(String.valueOf(data.get("allLength")));
                }
                if (icon != null && icon instanceof ImageView) {
                    ((ImageView)icon).setImageResource(isReceive ? R.drawable.icon_play_receive : R.drawable.icon_play_send);
                }
            }
            adapter.playingPosition = -1;
            adapter.voicePlayer = null;
        } else {
            Bundle bundle = new Bundle();
            if (obj.length == 2) {
                Object text = obj[0];
                if (text != null && text instanceof TextView) {
                    ((TextView)text).setText(String.valueOf(playingLength));
                }
            }
            bundle.putInt("length", playingLength);
            bundle.putInt("allLength", data.getInt("allLength"));
            bundle.putBoolean("isReceive", isReceive);
            Message message = Message.obtain();
            message.setData(bundle);
            message.what = 0;
            message.obj = obj;
            adapter.playHandler.sendMessageDelayed(message, 1000L);
        }
    }
}
