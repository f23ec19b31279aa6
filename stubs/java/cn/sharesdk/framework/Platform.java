/*
 * Stand-in for ShareSDK (cn.sharesdk.framework, 2.x surface), which no registry serves: one share
 * target (QQ, SinaWeibo, Wechat, WechatMoments). Sharing does no network: it records the params
 * with ShareSDK (ShareSDK.getLastShare) and answers the listener on the main looper with them.
 * Written for this project from the app's calls; not the vendor's code.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    /** The action code passed to the listener for a share. */
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Records the params as this platform's last share and calls onComplete with a copy of them
     * as the result map; null params call onError instead and record nothing.
     */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (params == null) {
            post(new Runnable() {
                public void run() {
                    if (l != null) {
                        l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("no share params"));
                    }
                }
            });
            return;
        }
        // Nothing is sent and no share screen opens, unlike the real SDK: the params are only
        // recorded and echoed back, and onCancel is never called.
        final HashMap<String, Object> shared = new HashMap<String, Object>(params.values);
        ShareSDK.recordShare(name, shared);
        post(new Runnable() {
            public void run() {
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(shared));
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * What to share, kept as a map under the setters' names ("title", "text", "url", "imageUrl",
     * "imagePath", "titleUrl", "comment", "site", "siteUrl", "shareType"); the map is what the
     * listener and ShareSDK.getLastShare get.
     */
    public static class ShareParams {

        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public String getTitle() {
            return (String) values.get("title");
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public String getText() {
            return (String) values.get("text");
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public String getUrl() {
            return (String) values.get("url");
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public String getImageUrl() {
            return (String) values.get("imageUrl");
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setComment(String comment) {
            values.put("comment", comment);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
