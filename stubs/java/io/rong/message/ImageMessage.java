/*
 * Stand-in for the Rong Cloud IM client SDK (io.rong.message), which no registry serves: an image
 * message body. The local URI is the picked file; the remote URI is set once the image has been
 * sent (the stand-in client keeps the file where it is, so it is the same file URI). Written for
 * this project from the app's calls; not the vendor's code.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private final Uri localUri;
    private Uri remoteUri;

    private ImageMessage(Uri localUri) {
        this.localUri = localUri;
    }

    /** The thumbnail URI is not kept: the app shows the image from its local or remote URI. */
    public static ImageMessage obtain(Uri thumbUri, Uri localUri) {
        // The SDK keeps thumbUri as the thumbnail; this stub drops it.
        return new ImageMessage(localUri);
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }
}
