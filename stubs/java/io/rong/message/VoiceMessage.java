/*
 * Stand-in for the Rong Cloud IM client SDK (io.rong.message), which no registry serves: a voice
 * message body (the app only receives these). Written for this project from the app's calls; not
 * the vendor's code.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    private final Uri uri;
    private final int duration;

    private VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    /** @param duration length in seconds */
    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }
}
