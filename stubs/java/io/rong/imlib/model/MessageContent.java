/*
 * Stand-in for the Rong Cloud IM client SDK (io.rong.imlib), which no registry serves: the base
 * type of a message body, with the extra string each body carries (the app puts the sender's
 * head, name and sex in it as JSON). Written for this project from the app's calls; not the
 * vendor's code.
 */
package io.rong.imlib.model;

public abstract class MessageContent {

    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
