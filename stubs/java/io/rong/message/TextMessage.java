/*
 * Stand-in for the Rong Cloud IM client SDK (io.rong.message), which no registry serves: a text
 * message body. Written for this project from the app's calls; not the vendor's code.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

    private final String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }
}
